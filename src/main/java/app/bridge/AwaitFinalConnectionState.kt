/*
 * Suspends until the session's state flow emits a state accepted by StateNameContinuation, then
 * returns that state's name.
 */
package app.bridge

import app.scanner.session.ConnectionState
import app.scanner.session.ScannerSession
import kotlinx.coroutines.flow.first

suspend fun awaitFinalConnectionState(plugin: ScannerBridgePlugin, session: ScannerSession): Any? {
    val state = session.stateHolder.first(StateNameContinuation(plugin, null) as suspend (ConnectionState) -> Boolean)
    return state.name
}
