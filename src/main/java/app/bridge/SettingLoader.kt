package app.bridge

import app.scanner.session.ScannerSession

suspend fun settingLoader(session: ScannerSession, plugin: ScannerBridgePlugin, deviceId: String, sessionId: String) {
    // Suspends while loadChannel emits, passing each value to the handler, and returns only if
    // that flow completes.
    session.loadChannel.collect(ScanEventHandler(plugin, deviceId, sessionId, 0))
}
