/*
 * Describes one failed scanner session by device, transport, issue and message.
 */
package com.weltetra.scannersdk.model

import com.weltetra.scannersdk.TransportType

/**
 * Only sessionHandle and platformErrorCode are nullable and default to null.
 */
data class SessionFailure(
    val sessionHandle: Long? = null,
    val deviceId: String,
    val transportType: TransportType,
    val issue: TransportIssue,
    val message: String,
    val platformErrorCode: Int? = null,
)
