/*
 * Carries what a session initialization returns: scanner info, battery info, and whether a model
 * configuration was applied.
 */
package com.weltetra.scannersdk.model

data class SessionInitializationResult(
    val info: ScannerInfo,
    val batteryInfo: BatteryInfo,
    val modelConfigApplied: Boolean,
)
