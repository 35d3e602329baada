/*
 * Holds the record of one command exchange on a scanner session: when it ran and for how long,
 * over which transport and resolved model, its kind, error code and acknowledgement, and the
 * request and response in both text and hex form.
 */
package com.weltetra.scannersdk.model

import com.weltetra.scannersdk.TransportType

public data class CommandTrace(
    public val sessionHandle: Long,
    public val timestampMs: Long,
    public val durationMs: Long,
    public val transportType: TransportType,
    public val resolvedModelKey: String,
    public val kind: CommandTraceKind,
    public val errorCode: Int,
    public val acknowledged: Boolean,
    public val requestAvailable: Boolean,
    public val responseAvailable: Boolean,
    public val operation: String,
    public val entryKey: String = "",
    public val semanticKey: String = "",
    public val domainKey: String = "",
    public val routeSource: CapabilityEntrySource = CapabilityEntrySource.MODULE,
    public val requestText: String,
    public val requestHex: String,
    public val responseText: String,
    public val responseHex: String,
)
