package app.bridge

import app.scanner.session.ScannerSdk
import com.weltetra.scannersdk.model.DiscoveredDevice
import kotlinx.coroutines.flow.FlowCollector

public suspend fun ScanMapFlushJob(scanner: ScannerBridgePlugin, params: LinkedHashMap<String, Any?>) {
    // Returns only when the stream ends or this call is cancelled.
    ScannerSdk.deviceEventsAlias.collect(scanMapFlushBlock(scanner, params))
}

/** Keeps the latest map of each discovered device, keyed by device id. */
fun scanMapFlushBlock(scanner: ScannerBridgePlugin, params: LinkedHashMap<String, Any?>): FlowCollector<DiscoveredDevice> =
    FlowCollector { device ->
        synchronized(params) { params[device.deviceId] = discoveredDeviceMap(device) }
    }
