package app.bridge

import app.scanner.session.ScannerSession

suspend fun collectInitializationStages(session: ScannerSession, plugin: ScannerBridgePlugin, deviceId: String, sessionId: String) {
    // Suspends while initializationStageEvents emits, passing each value to the handler, and returns only if
    // that flow completes.
    session.initializationStageEvents.collect(ScanEventHandler(plugin, deviceId, sessionId, 1))
}
