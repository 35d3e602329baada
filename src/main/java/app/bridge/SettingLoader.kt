package app.bridge

import app.scanner.session.ScannerSession

suspend fun settingLoader(session: ScannerSession, plugin: ScannerBridgePlugin, event: String, data: String) {
    // Suspends while loadChannel emits, passing each value to the handler, and returns only if
    // that flow completes.
    session.loadChannel.collect(ScanEventHandler(plugin, event, data, 0))
}
