/*
 * Pairs a device model's key and name with its series and profile.
 */
package com.weltetra.scannersdk.model

data class SupportedDeviceModel(
    val modelKey: String,
    val modelName: String,
    val seriesKey: String,
    val seriesName: String,
    val profile: DeviceModelProfile
)
