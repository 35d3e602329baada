package app.bridge

import app.scanner.session.ScannerSdk

public suspend fun ScanMapFlushJob(scanner: ScannerBridgePlugin, params: LinkedHashMap<String, Any?>) {
    // Returns only when the stream ends or this call is cancelled.
    ScannerSdk.deviceEventsAlias.collect(scanMapFlushBlock(scanner, params))
}
