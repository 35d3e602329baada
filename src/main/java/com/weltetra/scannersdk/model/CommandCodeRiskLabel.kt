/*
 * Pairs a localization key for a command code risk with a fallback display name.
 */
package com.weltetra.scannersdk.model

data class CommandCodeRiskLabel(
    val localizationKey: String,
    val fallbackDisplayName: String,
)
