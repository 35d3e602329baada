package app.bridge

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the session's relay values (relayValues) and keeps each one in telemetry under the
 * device it came from. [kind] 1 is the only role.
 */
class KeyRequest(
    private val kind: Int,
    private val deviceId: String,
    private val plugin: ScannerBridgePlugin,
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        plugin.telemetry.sendEvent("sessionRelay", mapOf("deviceId" to deviceId, "value" to value))
    }
}
