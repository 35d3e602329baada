/*
 * Carries one discovered device: required id, name and transport, with optional extras left null
 * or empty when not given.
 */
package com.weltetra.scannersdk.model

import com.weltetra.scannersdk.TransportType

/**
 * Generated equals and hashCode compare the ByteArray values by reference, not by contents.
 */
data class DiscoveredDevice(
    val deviceId: String,
    val name: String,
    val transportType: TransportType,
    val modelKey: String = "",
    val matchReason: String? = null,
    val rssi: Int? = null,
    val advertisementName: String = "",
    val serviceUuids: List<String> = emptyList(),
    val manufacturerData: Map<Int, ByteArray> = emptyMap(),
    val serviceData: Map<String, ByteArray> = emptyMap(),
    val connectable: Boolean? = null
)
