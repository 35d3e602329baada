/*
 * Pairs a localization key with fallback display text for a terminal code.
 */
package com.weltetra.scannersdk.model

data class DeviceTerminalCodeLabel(
    val localizationKey: String,
    val fallbackDisplayName: String,
)
