package app.bridge

import app.scanner.session.ScannerSession

suspend fun collectScanEvents(session: ScannerSession, plugin: ScannerBridgePlugin, deviceId: String, sessionId: String) {
    // Suspends while scanEvents emits, passing each value to the handler, and returns only if
    // that flow completes.
    session.scanEvents.collect(ScanEventHandler(plugin, deviceId, sessionId, 0))
}
