/*
 * Holds a localization key and a fallback display name that label a transport issue.
 */
package com.weltetra.scannersdk.model

data class TransportIssueLabel(
    val localizationKey: String,
    val fallbackDisplayName: String
)
