/*
 * Pairs a localization key for a command code with a fallback display name.
 */
package com.weltetra.scannersdk.model

data class CommandCodeLabel(
    val localizationKey: String,
    val fallbackDisplayName: String,
)
