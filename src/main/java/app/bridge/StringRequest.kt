package app.bridge

import app.scanner.session.ScannerSession

suspend fun stringRequest(plugin: ScannerBridgePlugin, session: ScannerSession, deviceId: String) {
    // Suspends while stringChannel emits, passing each value to the request, and returns only if
    // that flow completes.
    session.stringChannel.collect(KeyRequest(1, deviceId, plugin))
}
