/*
 * Collects the session's state flow with a SessionCommand collector and never returns normally.
 */
package app.bridge

import app.scanner.session.ScannerSession

suspend fun watchSessionEnd(session: ScannerSession, plugin: ScannerBridgePlugin, deviceId: String, sessionId: String): Nothing {
    session.stateHolder.collect(SessionCommand(plugin, session, deviceId, sessionId, 1))
}
