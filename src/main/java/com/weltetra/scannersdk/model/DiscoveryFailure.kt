/*
 * Describes a failed discovery on one transport: code, message, optional scan issue and platform
 * code, and recoverable defaulting to false.
 */
package com.weltetra.scannersdk.model

import com.weltetra.scannersdk.TransportType

data class DiscoveryFailure(
    val transportType: TransportType,
    val code: DiscoveryFailureCode,
    val message: String,
    val bleScanIssue: BleScanIssue? = null,
    val platformErrorCode: Int? = null,
    val recoverable: Boolean = false
)
