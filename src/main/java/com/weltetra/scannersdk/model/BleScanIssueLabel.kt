/*
 * Holds the localization key for a BLE scan issue, plus text to show when no translation exists.
 */
package com.weltetra.scannersdk.model

data class BleScanIssueLabel(
    val localizationKey: String,
    val fallbackDisplayName: String
)
