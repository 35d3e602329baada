/*
 * Routes one platform-channel call to the scanner plugin by its method name and replies through
 * result with either the branch's payload or an error built from whatever was thrown. SDK
 * initialization runs before every dispatch. Branches that read or change device state go through
 * requireActiveSession, so they fail when no session is active. Setter-style branches reply with a
 * null success.
 */
package app.bridge

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import app.scanner.session.ScannerSdk

/**
 * Dispatches a bridge method call to the active scanner session and reports
 * the payload, or the mapped error, back through [result].
 */
internal suspend fun scannerMethodHandler(
    plugin: ScannerBridgePlugin,
    call: MethodCall,
    result: Result,
) {
    // Catching Throwable turns every failure into a channel error instead of letting it escape
    // this suspend function. That covers unknown methods, bad arguments, a missing session and
    // device errors.
    try {
        // Runs before the method name is even examined, so an unknown method still triggers
        // initialization first.
        ScannerSdk.initialize(plugin.applicationContext)
        val payload: Any? = when (call.method) {
            "getSupportedDeviceModels" -> plugin.getSupportedDeviceModels(call)
            "getCapabilityEntries" -> plugin.getCapabilityEntries(call)
            "getCapabilityLabels" -> plugin.getCapabilityLabels(call)
            "findCapabilityEntry" -> plugin.findCapabilityEntry(call)
            "findCapabilityLabel" -> plugin.findCapabilityLabel(call)
            "getCapabilityDomains" -> plugin.getCapabilityDomains(call)
            "setScanTextCharset" -> {
                plugin.requireActiveSession().charset = scanTextCharsetArgument(call)
                null
            }
            "getScanTextCharset" -> scanTextCharsetName(plugin.requireActiveSession().charset)
            "setScanTextTerminator" -> {
                val bytes = terminatorBytesArgument(call)
                // An empty terminator is rejected here with invalidArgument before the session is
                // touched.
                if (bytes.isEmpty()) {
                    throw BridgeException("invalidArgument", "terminatorBytes must not be empty.")
                }
                plugin.requireActiveSession().setScanTextTerminator(bytes)
                // Reading the terminator back masks each byte to 0..255, so a stored byte of -1 is
                // returned as 255.
                null
            }
            "getScanTextTerminator" -> plugin.requireActiveSession().getTerminatorBytes().map { it.toInt() and 0xFF }
            "getOperationSupport" -> plugin.getOperationSupport(call)
            "getCapabilitySummary" -> capabilitySummaryMap(
                plugin.requireActiveSession().getDeviceCapabilitySummary(),
                plugin.activeDeviceId,
            )
            "scanDevices" -> plugin.discoverDevices(call)
            "connect" -> plugin.connectDevice(call)
            "disconnect" -> {
                // Disconnect is keyed by the caller-supplied device id rather than requiring an
                // active session.
                val deviceId = deviceIdArgument(call)
                plugin.disconnectSession(deviceId)
                null
            }
            "initializeSession" -> plugin.initializeSession()
            "refreshDeviceInfo" -> {
                // One session reference is reused so the refreshed info and the resolved model key
                // come from the same session.
                val session = plugin.requireActiveSession()
                scannerInfoMap(
                    session.refresh(),
                    plugin.activeDeviceId,
                    session.getResolvedModelKey(),
                )
            }
            "getCachedDeviceInfo" -> {
                val session = plugin.requireActiveSession()
                // Before the first read there is no cached info, and the reply is a null success.
                session.getCachedInfo()?.let {
                    scannerInfoMap(
                        it,
                        plugin.activeDeviceId,
                        session.getResolvedModelKey(),
                    )
                }
            }
            "getCachedBattery" -> plugin.requireActiveSession().getCachedBatteryInfo()?.let {
                // As with device info, no cached battery reading yields a null success rather than
                // an error.
                batteryInfoMap(it, plugin.activeDeviceId)
            }
            "refreshBattery" -> batteryInfoMap(plugin.requireActiveSession().readBatteryInfo(), plugin.activeDeviceId)
            "getStorageUsage" -> plugin.storageUsageToMap(plugin.requireActiveSession().readStorageUsage())
            "buildSettingCodePayload" -> plugin.buildSettingCodePayload(call)
            "getSettingCodeEntries" -> plugin.getSettingCodeEntries(call)
            "executeCapabilityAction" -> plugin.executeCapabilityAction(call)
            "writeCapabilityValue" -> plugin.writeCapabilityValue(call)
            "readCapabilityValue" -> plugin.readCapabilityValue(call)
            "executeModuleParameterCommand" -> plugin.executeModuleParameterCommand(call)
            "executeMasterCommand" -> plugin.executeMasterCommand(call)
            "executeDataRuleCommand" -> plugin.executeDataRuleCommand(call)
            "executeTextCommand" -> plugin.executeTextCommand(call)
            "applyDataRule" -> plugin.applyDataRule(call)
            "setAckBeepEnabled" -> plugin.setAckBeepEnabled(call)
            "setVibrationEnabled" -> plugin.setVibrationEnabled(call)
            "setBluetoothName" -> plugin.setBluetoothName(call)
            "setTimestamp" -> plugin.setTimestamp(call)
            "triggerScan" -> plugin.triggerScan(call)
            "stopScan" -> {
                // Stopping a scan takes no arguments from the call and replies with null.
                plugin.stopScan()
                null
            }
            "exportNativeLogs" -> plugin.exportNativeLogs(call)
            else -> throw BridgeException("notImplemented", "Unknown method: ${call.method}")
        }

        // The payload may be null, a list or a map, depending on the branch.
        result.success(payload)
    } catch (error: Throwable) {
        // The error code is derived from both the method name and the exception. The message may
        // be null, and extra details come from scannerErrorDetails.
        result.error(
            bridgeErrorCode(call.method, error),
            error.message,
            scannerErrorDetails(error),
        )
    }
}
