package app.bridge

import app.scanner.session.ScannerSession

suspend fun keyRemover(session: ScannerSession, plugin: ScannerBridgePlugin, sessionId: String) {
    // Suspends while removeChannel emits, passing each value to the handler, and returns only if
    // that flow completes.
    session.removeChannel.collect(EventOverflowHandler(plugin, sessionId))
}
