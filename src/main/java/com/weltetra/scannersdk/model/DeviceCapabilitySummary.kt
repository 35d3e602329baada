/*
 * Holds one device model's capability flags and support status, and derives a display name and a
 * one-line summary from them.
 */
package com.weltetra.scannersdk.model

data class DeviceCapabilitySummary(
    val modelKey: String,
    val modelName: String,
    val supportsScanControl: Boolean,
    val supportsDeviceCommands: Boolean,
    val supportsSettingsRead: Boolean,
    val supportsSettingsWrite: Boolean,
    val supportsDataRules: Boolean,
    val supportsBattery: Boolean,
    val supportStatus: DeviceSupportStatus,
) {
    /**
     * Uses modelKey when modelName is empty or only whitespace, so a name of "  " shows the key
     * instead.
     */
    val displayModelName: String
        get() = modelName.ifBlank { modelKey }

    /**
     * Leaves out supportsDeviceCommands and supportsDataRules; flags print as true or false.
     */
    val displaySummary: String
        get() = "$displayModelName / scan=$supportsScanControl / settingsRead=$supportsSettingsRead / settingsWrite=$supportsSettingsWrite / battery=$supportsBattery / status=$supportStatus"
}
