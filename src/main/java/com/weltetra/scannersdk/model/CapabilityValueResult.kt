/*
 * Describes capability value bytes that may be shorter than their reported full size.
 */
package com.weltetra.scannersdk.model

data class CapabilityValueResult(
    val valueKind: CapabilityValueKind,
    val valueBytes: ByteArray,
    val valueFullSize: Int = valueBytes.size,
    val valueAvailable: Boolean = true,
) {
    val valueComplete: Boolean = valueBytes.size >= valueFullSize
    /**
     * An unavailable value is never reported as truncated, even when it has fewer bytes than its
     * full size.
     */
    val valueTruncated: Boolean = valueAvailable && !valueComplete
}
