package app.bridge

import app.scanner.session.ScannerSession

suspend fun collectRelayValues(plugin: ScannerBridgePlugin, session: ScannerSession, deviceId: String) {
    // Suspends while relayValues emits, passing each value to the request, and returns only if
    // that flow completes.
    session.relayValues.collect(KeyRequest(1, deviceId, plugin))
}
