package app.bridge

import app.scanner.session.ScannerSession

suspend fun collectOverflowEvents(session: ScannerSession, plugin: ScannerBridgePlugin, sessionId: String) {
    // Suspends while overflowEvents emits, passing each value to the handler, and returns only if
    // that flow completes.
    session.overflowEvents.collect(EventOverflowHandler(plugin, sessionId))
}
