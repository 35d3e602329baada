package app.bridge

import app.scanner.session.ScannerSession

suspend fun keyRemover(session: ScannerSession, plugin: ScannerBridgePlugin, name: String) {
    // Suspends while removeChannel emits, passing each value to the handler, and returns only if
    // that flow completes.
    session.removeChannel.collect(EventOverflowHandler(plugin, name))
}
