/*
 * Initializes the scanner SDK, reports the plugin's protocol version to telemetry and the debug
 * channel, then launches coroutines that forward the SDK's failure, log and trace streams to
 * plugin handlers.
 */
package app.bridge

import app.scanner.session.ScannerSdk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

public suspend fun initializeScannerSdk(plugin: ScannerBridgePlugin, scope: CoroutineScope) {
    // Read once, so both reports carry the same value.
    val sdkVersion = plugin.protocolVersion
    ScannerSdk.initialize(plugin.applicationContext)
    plugin.telemetry.sendEvent(
        "scannerSdkInitialized",
        mapOf("sdkVersion" to sdkVersion)
    )
    plugin.debugEvents.send(
        mapOf(
            "message" to "scannerSdkInitialized",
            "fields" to mapOf("sdkVersion" to sdkVersion),
            "happenedAtMs" to System.currentTimeMillis()
        )
    )

    // Forward each SDK stream to the plugin for as long as the scope lives.
    scope.launch {
        // collectLatest cancels a handler still running when a newer item arrives, so only the
        // newest item's handling is sure to finish.
        ScannerSdk.discoveryFailures.collectLatest { plugin.handleDiscoveryFailure(it) }
    }
    scope.launch {
        ScannerSdk.sessionFailures.collectLatest { plugin.handleSessionFailure(it) }
    }
    scope.launch {
        ScannerSdk.logMessages.collectLatest { plugin.handleLogMessage(it) }
    }
    scope.launch {
        ScannerSdk.commandTraces.collectLatest { plugin.handleSessionStage(it) }
    }
}
