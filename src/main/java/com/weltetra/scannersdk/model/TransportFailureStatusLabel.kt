/*
 * Couples a localization key with a fallback display name for a transport failure status.
 */
package com.weltetra.scannersdk.model

data class TransportFailureStatusLabel(
    val localizationKey: String,
    val fallbackDisplayName: String
)
