/*
 * Bundles a capability summary with BLE service UUIDs, name hints and USB identifiers, whose
 * single-value fields are nullable.
 */
package com.weltetra.scannersdk.model

data class DeviceModelProfile(
    val capability: DeviceCapabilitySummary,
    val bleServiceUuids: List<String>,
    val bleNameHints: List<String>,
    val usbVendorId: Int?,
    val usbProductIds: List<Int>,
    val usbInterfaceNumber: Int?,
    val usbHidReportId: Int?,
)
