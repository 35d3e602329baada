package app.bridge

import app.scanner.session.ScannerSession

suspend fun settingSaver(session: ScannerSession, plugin: ScannerBridgePlugin, deviceId: String, sessionId: String) {
    // Suspends while saveChannel emits, passing each value to the handler, and returns only if
    // that flow completes.
    session.saveChannel.collect(ScanEventHandler(plugin, deviceId, sessionId, 1))
}
