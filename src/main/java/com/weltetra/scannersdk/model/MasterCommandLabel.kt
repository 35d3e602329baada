/*
 * Immutable value that pairs a localization key with a fallback display name, and equality
 * compares both strings.
 */
package com.weltetra.scannersdk.model

data class MasterCommandLabel(
    val localizationKey: String,
    val fallbackDisplayName: String
)
