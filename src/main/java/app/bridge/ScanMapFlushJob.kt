package app.bridge

import app.scanner.session.ScannerSdk
import com.weltetra.scannersdk.model.DiscoveredDevice
import kotlinx.coroutines.flow.FlowCollector

public suspend fun ScanMapFlushJob(plugin: ScannerBridgePlugin, devicesById: LinkedHashMap<String, Any?>) {
    // Returns only when the stream ends or this call is cancelled.
    ScannerSdk.deviceEventsAlias.collect(scanMapFlushBlock(plugin, devicesById))
}

/** Keeps the latest map of each discovered device, keyed by device id. */
fun scanMapFlushBlock(plugin: ScannerBridgePlugin, devicesById: LinkedHashMap<String, Any?>): FlowCollector<DiscoveredDevice> =
    FlowCollector { device ->
        synchronized(devicesById) { devicesById[device.deviceId] = discoveredDeviceMap(device) }
    }
