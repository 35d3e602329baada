package com.weltetra.scannersdk.model

/**
 * Why a transport connection failed. The first seven are the BLE setup steps, in the order they
 * run. Unknown values fall back to UNKNOWN.
 */
enum class TransportIssue(val value: Int) {
    BLE_SERVICE_DISCOVERY_START_FAILED(1),
    BLE_SERVICE_DISCOVERY_FAILED(2),
    BLE_NOTIFY_SERVICE_MISSING(3),
    BLE_NOTIFY_CHARACTERISTIC_MISSING(4),
    BLE_NOTIFICATION_ENABLE_FAILED(5),
    BLE_NOTIFY_DESCRIPTOR_MISSING(6),
    BLE_NOTIFY_DESCRIPTOR_WRITE_FAILED(7),
    CONNECTION_TIMEOUT(8),
    BLE_GATT_FAILURE(9),
    PLATFORM_ERROR(10),
    UNKNOWN(0);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): TransportIssue = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
