/*
 * Groups a scanner's identity, names and version details as immutable strings, keeping the version
 * split into separate code and suffix parts.
 */
package com.weltetra.scannersdk.model

/**
 * Every one of the nineteen fields is a required non-null String with no default, and data-class
 * equality compares all of them.
 */
data class ScannerInfo(
    val deviceId: String,
    val name: String,
    val serialNumber: String,
    val firmwareVersion: String,
    val hardwareVersion: String,
    val manufacturer: String,
    val versionFormatFamily: String,
    val versionBootCode: String,
    val versionSeriesCode: String,
    val versionTransportCode: String,
    val versionTransportSuffix: String,
    val versionWirelessCode: String,
    val versionBluetoothCode: String,
    val versionChipsetCode: String,
    val versionChipsetSuffix: String,
    val versionReleaseCode: String,
    val versionExtensionCode: String,
    val bluetoothName: String,
    val bluetoothFirmwareVersion: String,
)
