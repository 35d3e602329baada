/*
 * Has the same shape as the command label (a localization key plus a fallback display name), used
 * here for risk labels.
 */
package com.weltetra.scannersdk.model

data class MasterCommandRiskLabel(
    val localizationKey: String,
    val fallbackDisplayName: String
)
