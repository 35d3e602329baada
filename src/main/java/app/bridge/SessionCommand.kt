package app.bridge

import app.scanner.session.ConnectionState
import app.scanner.session.ScannerSession
import kotlinx.coroutines.flow.FlowCollector

/**
 * Watches a session's state: once the session ends (DISCONNECTED or ERROR) it stops being the
 * plug-in's active session and its collectors stop. [kind] 1 is the only role.
 */
class SessionCommand(
    private val plugin: ScannerBridgePlugin,
    private val session: ScannerSession,
    private val deviceId: String,
    private val sessionId: String,
    private val kind: Int,
) : FlowCollector<ConnectionState> {
    override suspend fun emit(value: ConnectionState) {
        if (value == ConnectionState.DISCONNECTED || value == ConnectionState.ERROR) {
            plugin.telemetry.sendEvent(
                "sessionEnded",
                mapOf("deviceId" to deviceId, "sessionId" to sessionId, "state" to value.name),
            )
            plugin.clearActiveSession(session)
        }
    }
}
