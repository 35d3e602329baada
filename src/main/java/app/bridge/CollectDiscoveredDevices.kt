/*
 * Collects the SDK's device stream into a shared map, storing the latest converted map for each
 * device id under a lock on that map.
 */
package app.bridge

import app.scanner.session.ScannerSdk
import com.weltetra.scannersdk.model.DiscoveredDevice
import kotlinx.coroutines.flow.FlowCollector

public suspend fun collectDiscoveredDevices(plugin: ScannerBridgePlugin, devicesById: LinkedHashMap<String, Any?>) {
    // Suspends while the stream emits; a repeated device id overwrites its value but keeps its
    // first insertion position in the LinkedHashMap.
    ScannerSdk.deviceEvents.collect(discoveredDeviceCollector(plugin, devicesById))
}

/** Keeps the latest map of each discovered device, keyed by device id. */
fun discoveredDeviceCollector(plugin: ScannerBridgePlugin, devicesById: LinkedHashMap<String, Any?>): FlowCollector<DiscoveredDevice> =
    FlowCollector { device ->
        synchronized(devicesById) { devicesById[device.deviceId] = discoveredDeviceMap(device) }
    }
