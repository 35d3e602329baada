/*
 * Connects Flutter method calls to the scanner SDK and sends SDK activity back over event
 * channels. onAttachedToEngine builds the main-thread scope, the method channel and the event
 * subscriptions, then starts SDK initialization in that scope. onMethodCall launches each call as
 * its own coroutine, so calls can interleave at their suspension points. At most one session is
 * active: connectDevice stores it with its device, session and model ids and starts five
 * collectors, and clearActiveSession resets all of that state together. Discovery runs as a
 * collector job held in discoveryJob, which stopScan cancels.
 */
package app.bridge

import android.content.Context
import app.scanner.WebViewUtils
import app.scanner.session.ScannerSdk
import app.scanner.session.ScannerSession
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.jni.ScannerJni
import com.weltetra.scannersdk.model.CapabilityValueKind
import com.weltetra.scannersdk.model.CommandResponse
import com.weltetra.scannersdk.model.CommandTrace
import com.weltetra.scannersdk.model.DiscoveryFailure
import com.weltetra.scannersdk.model.SessionFailure
import com.weltetra.scannersdk.model.StorageUsage
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The scanner channel: method calls on `weltetra/scanner_bridge` run [scannerMethodHandler] in
 * this plug-in's scope and answer on the main thread; six event streams carry scans, session
 * stages, overflows, failures, debug messages and command traces.
 */
class ScannerBridgePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set in onAttachedToEngine and read by initializeScannerSdk; reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    lateinit var applicationContext: Context
    /**
     * Sent as sdkVersion in the initialization telemetry and debug events, and passed into the log
     * export context.
     */
    val protocolVersion: String = "2.2.0"
    val bridgeVersion: String = "1.0.0"
    /**
     * Collects the events and scan counts that exportNativeLogs returns; the collectors of other
     * files write to it too.
     */
    @JvmField val telemetry: Telemetry = Telemetry()

    /**
     * The six subscriptions are created in onAttachedToEngine under CHANNEL plus a suffix, e.g.
     * weltetra/scanner_bridge/scanEvents.
     */
    lateinit var scanEvents: EventSubscription
    lateinit var sessionInitializationStageEvents: EventSubscription
    lateinit var eventOverflowEvents: EventSubscription
    lateinit var failureEvents: EventSubscription
    lateinit var debugEvents: EventSubscription
    lateinit var commandTraceEvents: EventSubscription

    /**
     * An empty string means no active session; exportNativeLogs turns a blank device id into null.
     */
    @JvmField var activeDeviceId: String = ""
    @JvmField var activeSessionId: String = ""
    var activeSelectedModelId: String? = null
    /**
     * Changes only together with the four active fields and sessionJobs, in connectDevice and
     * clearActiveSession.
     */
    private var activeSession: ScannerSession? = null
    /**
     * Held so that stopScan, called from another method call, can end a running discoverDevices.
     */
    private var discoveryJob: Job? = null
    /**
     * The five collectors of the active session; cancelled in clearActiveSession.
     */
    private var sessionJobs: List<Job> = emptyList()

    /**
     * Runs on Dispatchers.Main under a SupervisorJob, so one failing method call does not cancel
     * the others.
     */
    private lateinit var scope: CoroutineScope
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        applicationContext = binding.applicationContext
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // The scope is created first because the handler launches every call in it.
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
        scanEvents = EventSubscription(binding, "$CHANNEL/scanEvents")
        sessionInitializationStageEvents = EventSubscription(binding, "$CHANNEL/sessionInitializationStageEvents")
        eventOverflowEvents = EventSubscription(binding, "$CHANNEL/eventOverflowEvents")
        failureEvents = EventSubscription(binding, "$CHANNEL/failureEvents")
        debugEvents = EventSubscription(binding, "$CHANNEL/debugEvents")
        commandTraceEvents = EventSubscription(binding, "$CHANNEL/commandTraceEvents")
        // The failure handler runs only for errors thrown by initializeScannerSdk itself; the
        // collectors it launches fail on their own.
        scope.launch {
            // A failed start is kept in telemetry; each method call retries the initialization.
            runCatching { initializeScannerSdk(this@ScannerBridgePlugin, scope) }
                .onFailure { telemetry.recordFailure("scannerSdkInitFailed", mapOf("message" to it.message)) }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler stops new calls before the scope is torn down.
        channel?.setMethodCallHandler(null)
        channel = null
        // Runs outside the scope it cancels, so the shutdown after the join still runs.
        CoroutineScope(Dispatchers.IO).launch { cancelScopeAndShutdown(scope) }
    }

    /**
     * Nothing is answered here; scannerMethodHandler replies through result once the launched
     * coroutine gets there.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        scope.launch { scannerMethodHandler(this@ScannerBridgePlugin, call, result) }
    }

    /**
     * Throws BridgeException with code deviceNotReady when no session is active; the session
     * methods below call it first.
     */
    fun requireActiveSession(): ScannerSession =
        activeSession ?: throw BridgeException("deviceNotReady", "No active scanner session.")

    /**
     * Runs the native lookup on the IO dispatcher and maps each model to a map with six keys,
     * including its BLE service UUIDs and name hints.
     */
    suspend fun getSupportedDeviceModels(call: MethodCall): Any? {
        val transport = transportArgument(call)
        val models = withContext(Dispatchers.IO) { ScannerJni.INSTANCE.nativeGetSupportedDeviceModels(transport.value) }
        return models.map { model ->
            mapOf(
                "modelKey" to model.modelKey,
                "modelName" to model.modelName,
                "seriesKey" to model.seriesKey,
                "seriesName" to model.seriesName,
                "bleServiceUuids" to model.profile.bleServiceUuids,
                "bleNameHints" to model.profile.bleNameHints,
            )
        }
    }

    /**
     * The loader is run as a suspend block on the IO dispatcher and its result is returned as is.
     */
    suspend fun getCapabilityEntries(call: MethodCall): Any? {
        val loader = CapabilityEntryLoader(modelIdArgument(call, "modelId"), transportArgument(call), null)
        return withContext(Dispatchers.IO, loader as suspend CoroutineScope.() -> Any?)
    }

    suspend fun getCapabilityLabels(call: MethodCall): Any? {
        val loader = CapabilityLabelLoader(capabilityLabelKind(requireStringArgument(call, "kind")), localeArgument(call), null)
        return withContext(Dispatchers.IO, loader as suspend CoroutineScope.() -> Any?)
    }

    /**
     * Returns null when the SDK finds no entry; only a found entry is turned into a map.
     */
    suspend fun findCapabilityEntry(call: MethodCall): Any? {
        val modelKey = modelIdArgument(call, "modelId")
        val transport = transportArgument(call)
        val entryKey = requireStringArgument(call, "entryKey")
        return withContext(Dispatchers.IO) { ScannerSdk.findCapabilityEntry(modelKey, transport, entryKey) }
            ?.let { capabilityEntryMap(it) }
    }

    /**
     * Returns null when no label is found; a found label is mapped for the given locale, or the
     * default locale if none was passed.
     */
    suspend fun findCapabilityLabel(call: MethodCall): Any? {
        val kind = capabilityLabelKind(requireStringArgument(call, "kind"))
        val capabilityKey = requireStringArgument(call, "capabilityKey")
        val labelKey = requireStringArgument(call, "labelKey")
        val locale = localeArgument(call)
        return withContext(Dispatchers.IO) { ScannerJni.INSTANCE.nativeFindCapabilityLabel(kind.value, capabilityKey, labelKey) }
            ?.let { capabilityLabelMap(it, locale) }
    }

    /**
     * Fetches the domains on the IO dispatcher, then maps each one on the calling thread.
     */
    suspend fun getCapabilityDomains(call: MethodCall): Any? {
        val modelKey = modelIdArgument(call, "modelId")
        val transport = transportArgument(call)
        return withContext(Dispatchers.IO) { ScannerSdk.getCapabilityDomains(modelKey, transport) }
            .map { capabilityDomainMap(it) }
    }

    suspend fun getSettingCodeEntries(call: MethodCall): Any? {
        val loader = SettingCodeEntryLoader(modelIdArgument(call, "modelId"), transportArgument(call), null)
        return withContext(Dispatchers.IO, loader as suspend CoroutineScope.() -> Any?)
    }

    /**
     * entryKey falls back to codeKey, e.g. codeKey "prefix" with no entryKey builds the payload
     * for entry "prefix".
     */
    suspend fun buildSettingCodePayload(call: MethodCall): Any? {
        val modelKey = modelIdArgument(call, "modelId")
        val transport = transportArgument(call)
        val codeKey = requireStringArgument(call, "codeKey")
        val entryKey = optionalStringArgument(call, "entryKey") ?: codeKey
        val action = BuildSettingCodeAction(modelKey, transport, codeKey, argumentBytes(call.argument<Any?>("value")), entryKey, null)
        return withContext(Dispatchers.IO, action as suspend CoroutineScope.() -> Any?)
    }

    /**
     * Needs an active session; the answer is the support map for this one operation key.
     */
    suspend fun getOperationSupport(call: MethodCall): Any? {
        val operationKey = requireStringArgument(call, "operationKey")
        val session = requireActiveSession()
        val support = session.getOperationSupport()
        return support.supportMap(operationKey, session.getDeviceCapabilitySummary())
    }

    /**
     * Returns the latest map of each device seen, once the timeout passes, the collector is
     * cancelled by stopScan or the device stream ends. The finally block runs under
     * NonCancellable, so discovery is stopped and the collector joined even when the caller was
     * cancelled; a failing stopScan is ignored.
     */
    suspend fun discoverDevices(call: MethodCall): Any? {
        val timeoutMs = timeoutMsArgument(call)
        val transport = transportArgument(call)
        val results = LinkedHashMap<String, Any?>()
        // Collecting starts before discovery does, so no early device is missed.
        val collector = scope.launch(start = CoroutineStart.UNDISPATCHED) { collectDiscoveredDevices(this@ScannerBridgePlugin, results) }
        // Stored before discovery starts, so a stopScan arriving at any point during the wait can
        // end it.
        discoveryJob = collector
        try {
            // This async is a child of the plug-in scope, not of the caller, so cancelling the
            // caller does not cancel startDiscovery; awaitDeferred rethrows its failure, which
            // skips the wait.
            val started = scope.async(Dispatchers.IO) { ScannerSdk.startDiscovery(transport) }
            awaitDeferred(started)
            // stopScan cancels the collector, which ends the wait early.
            withTimeoutOrNull(timeoutMs) { collector.join() }
        } finally {
            withContext(NonCancellable) {
                runCatching { stopScan() }
                collector.cancelAndJoin()
            }
        }
        // Copied under the same lock the collector writes with, so the list is a consistent
        // snapshot.
        return synchronized(results) { results.values.toList() }
    }

    /**
     * With no discovery running only the SDK stop runs; the job is cleared first so a second
     * stopScan does not cancel it again.
     */
    suspend fun stopScan() {
        discoveryJob?.cancel()
        discoveryJob = null
        withContext(Dispatchers.IO) { ScannerSdk.stopDiscovery() }
    }

    /**
     * The SDK connect gets timeoutMs, and the wait for a final state then gets its own timeoutMs
     * after connect returns.
     */
    suspend fun connectDevice(call: MethodCall): Any? {
        val deviceId = deviceIdArgument(call)
        val modelKey = modelIdArgument(call, "modelId")
        val transport = transportArgument(call)
        val timeoutMs = timeoutMsArgument(call)
        // One session at a time: a new connect ends the previous one.
        activeSession?.let { disconnectSession(it.deviceId) }
        val session = ScannerSdk.connect(deviceId, transport, modelKey, timeoutMs.toInt())
        val sessionId = session.sessionId.toString()
        // The active fields are set before the collectors start, so their events and the relay
        // telemetry carry this session's ids.
        activeSession = session
        activeDeviceId = deviceId
        activeSessionId = sessionId
        activeSelectedModelId = modelKey
        // All five run in the plug-in scope, so they outlive this call and stop only through
        // clearActiveSession or scope cancellation.
        sessionJobs = listOf(
            scope.launch { collectScanEvents(session, this@ScannerBridgePlugin, deviceId, sessionId) },
            scope.launch { collectInitializationStages(session, this@ScannerBridgePlugin, deviceId, sessionId) },
            scope.launch { collectOverflowEvents(session, this@ScannerBridgePlugin, sessionId) },
            scope.launch { collectRelayValues(this@ScannerBridgePlugin, session, deviceId) },
            scope.launch { watchSessionEnd(session, this@ScannerBridgePlugin, deviceId, sessionId) },
        )
        // null when the timeout passes first, otherwise the name of the state
        // awaitFinalConnectionState settled on.
        val state = withTimeoutOrNull(timeoutMs) { awaitFinalConnectionState(this@ScannerBridgePlugin, session) }
        // Any result but READY ends the session: null gives connectTimeout with "timeout" in the
        // message, and e.g. ERROR gives connectFailed with "Session did not become ready: ERROR".
        if (state != "READY") {
            disconnectSession(deviceId)
            throw BridgeException(if (state == null) "connectTimeout" else "connectFailed", "Session did not become ready: ${state ?: "timeout"}")
        }
        // transportType is reported by the enum constant's name.
        return mapOf(
            "deviceId" to deviceId,
            "sessionId" to sessionId,
            "selectedModelId" to modelKey,
            "transportType" to transport.name,
            "state" to state,
        )
    }

    /**
     * The session is cleared before the IO disconnect, so its collectors stop and later calls see
     * no session while the disconnect runs.
     */
    suspend fun disconnectSession(deviceId: String) {
        // Disconnecting a device that is not the active one changes nothing.
        val session = activeSession ?: return
        if (session.deviceId != deviceId) return
        clearActiveSession(session)
        withContext(Dispatchers.IO) { session.disconnect() }
    }

    /** Forgets [session] if it is the active one and stops its collectors. */
    fun clearActiveSession(session: ScannerSession) {
        // The identity check keeps a stale session from clearing one that replaced it.
        if (activeSession !== session) return
        activeSession = null
        activeDeviceId = ""
        activeSessionId = ""
        activeSelectedModelId = null
        // The jobs are cancelled but not joined, so a collector can still be finishing when this
        // returns.
        sessionJobs.forEach { it.cancel() }
        sessionJobs = emptyList()
    }

    /**
     * Uses the active ids stored at connect time; operationSupport holds one map per
     * OPERATION_KEYS entry, 17 in all, in that order.
     */
    suspend fun initializeSession(): Any? {
        val session = requireActiveSession()
        val result = session.initialize()
        val summary = session.getDeviceCapabilitySummary()
        val support = session.getOperationSupport()
        return mapOf(
            "deviceId" to activeDeviceId,
            "sessionId" to activeSessionId,
            "info" to scannerInfoMap(result.info, activeDeviceId, session.getResolvedModelKey()),
            "battery" to batteryInfoMap(result.batteryInfo, activeDeviceId),
            "capabilitySummary" to capabilitySummaryMap(summary, activeDeviceId),
            "operationSupport" to OPERATION_KEYS.map { support.supportMap(it, summary) },
            "modelConfigApplied" to result.modelConfigApplied,
        )
    }

    /**
     * null in, null out; deviceId is the active one and readAtMs is the time of this conversion,
     * not of the device read.
     */
    fun storageUsageToMap(usage: StorageUsage?): Map<String, Any?>? = usage?.let {
        mapOf(
            "deviceId" to activeDeviceId,
            "barcodeCount" to it.barcodeCount,
            "used" to it.used,
            "capacity" to it.capacity,
            "remaining" to it.remaining,
            "rawText" to it.rawText,
            "readAtMs" to System.currentTimeMillis(),
        )
    }

    /**
     * Bytes are reported unsigned, e.g. byte -1 becomes 255; value holds the boolean, the text or
     * that byte list by kind, and valueBytes always holds the list.
     */
    suspend fun readCapabilityValue(call: MethodCall): Any? {
        val entryKey = requireStringArgument(call, "entryKey")
        val value = requireActiveSession().readCapabilityValue(entryKey)
        val bytes = value.bytes.map { it.toInt() and 0xFF }
        return mapOf(
            "entryKey" to entryKey,
            "valueKind" to capabilityValueKindName(value.kind),
            "value" to when (value.kind) {
                CapabilityValueKind.BOOLEAN -> value.booleanValue
                CapabilityValueKind.BYTES_ASCII -> value.textValue
                else -> bytes
            },
            "valueBytes" to bytes,
        )
    }

    /**
     * The last argument of settingApplier picks the command; the setting methods below pass 0 to
     * 5, each wrapped in runCommandWithTiming.
     */
    suspend fun writeCapabilityValue(call: MethodCall): Any? =
        runCommandWithTiming("writeCapabilityValue") { settingApplier(this, call, 5) }

    suspend fun executeCapabilityAction(call: MethodCall): Any? {
        val entryKey = requireStringArgument(call, "entryKey")
        return runCommandWithTiming("executeCapabilityAction") { sendCapabilityAction(call, this, entryKey) }
    }

    suspend fun executeDataRuleCommand(call: MethodCall): Any? =
        runCommandWithTiming("executeDataRuleCommand") { settingApplier(this, call, 0) }

    suspend fun applyDataRule(call: MethodCall): Any? =
        runCommandWithTiming("applyDataRule") { settingApplier(this, call, 1) }

    suspend fun setAckBeepEnabled(call: MethodCall): Any? =
        runCommandWithTiming("setAckBeepEnabled") { settingApplier(this, call, 2) }

    suspend fun setBluetoothName(call: MethodCall): Any? =
        runCommandWithTiming("setBluetoothName") { settingApplier(this, call, 3) }

    suspend fun setVibrationEnabled(call: MethodCall): Any? =
        runCommandWithTiming("setVibrationEnabled") { settingApplier(this, call, 4) }

    /**
     * The call's arguments are not read here; the reply is null once setTimestampOrTriggerScan
     * returns.
     */
    suspend fun setTimestamp(call: MethodCall): Any? {
        setTimestampOrTriggerScan(this, 0)
        return null
    }

    suspend fun triggerScan(call: MethodCall): Any? {
        setTimestampOrTriggerScan(this, 1)
        return null
    }

    /**
     * requireActiveSession is evaluated first, so with no session the reply is deviceNotReady
     * before any allow-list check.
     */
    suspend fun executeModuleParameterCommand(call: MethodCall): Any? =
        executeCommandWithTrace(call, "executeModuleParameterCommand", requireActiveSession())

    suspend fun executeMasterCommand(call: MethodCall): Any? =
        executeCommandWithTrace(call, "executeMasterCommand", requireActiveSession())

    suspend fun executeTextCommand(call: MethodCall): Any? =
        executeCommandWithTrace(call, "executeTextCommand", requireActiveSession())

    /** Times [block] and maps the CommandResponse it returns. */
    suspend fun runCommandWithTiming(operation: String, block: suspend () -> Any?): Map<String, Any?> {
        // The elapsed time covers only block; a block result that is not a CommandResponse fails
        // the cast with ClassCastException.
        val startedAtMs = System.currentTimeMillis()
        val response = block() as CommandResponse
        return commandResponseMap(response, operation, System.currentTimeMillis() - startedAtMs)
    }

    /**
     * The allow-listed raw commands: each call is traced in telemetry, then answered as the
     * session's operation support says. No native call carries them, so none is supported.
     */
    suspend fun executeCommandWithTrace(call: MethodCall, operation: String, session: ScannerSession): Any? {
        // An operation outside the allow-list is answered as notImplemented, before anything is
        // traced.
        if (operation !in CommandAllowlist.allowedCommands) {
            throw BridgeException("notImplemented", "Unknown method: $operation")
        }
        val arguments = stringKeyedMap(call.arguments)
        val startedAtMs = System.currentTimeMillis()
        // The support map is built here only to record its supported flag in the trace and its
        // reasonCode in the error.
        val support = session.getOperationSupport().supportMap(operation, session.getDeviceCapabilitySummary())
        telemetry.sendEvent(
            "commandTrace",
            mapOf(
                "operation" to operation,
                "argumentKeys" to arguments.keys.toList(),
                "supported" to support["supported"],
                "elapsedMs" to System.currentTimeMillis() - startedAtMs,
            ),
        )
        // Every path through this method ends in an exception; even an allow-listed command is
        // answered with operationUnsupported.
        throw BridgeException("operationUnsupported", "$operation is not supported: ${support["reasonCode"]}")
    }

    /**
     * Not suspending: it reads the active state as it is at the moment and returns the whole
     * export as one JSON string.
     */
    fun exportNativeLogs(call: MethodCall): Any? {
        val context = BridgeLogExportContext(
            bridgeVersion,
            protocolVersion,
            activeDeviceId.ifBlank { null },
            activeSelectedModelId,
            activeSession?.stateHolder?.value?.name,
        )
        val export = mapOf(
            "context" to mapOf(
                "platform" to context.platform,
                "bridgeVersion" to context.bridgeVersion,
                "sdkVersion" to context.sdkVersion,
                "activeDeviceId" to context.activeDeviceId,
                "activeSelectedModelId" to context.activeSelectedModelId,
                "activeSessionState" to context.activeSessionState,
            ),
            "scanCounts" to telemetry.scanCounts(),
            "events" to telemetry.events().map { event ->
                mapOf(
                    "type" to event.type,
                    "happenedAtMs" to event.happenedAtMs,
                    "level" to event.level,
                    "message" to event.message,
                    "fields" to event.fields,
                )
            },
        )
        return WebViewUtils.toJsonValue(export).toString()
    }

    /**
     * Each handler builds a new reporter and invokes it as a suspend function with the single
     * value.
     */
    suspend fun handleDiscoveryFailure(failure: DiscoveryFailure) {
        (DiscoveryFailureReporter(this, null) as suspend (DiscoveryFailure) -> Any?)(failure)
    }

    suspend fun handleSessionFailure(failure: SessionFailure) {
        (SessionFailureReporter(this, null) as suspend (SessionFailure) -> Any?)(failure)
    }

    suspend fun handleLogMessage(message: String) {
        (DebugMessageReporter(this, null) as suspend (String) -> Any?)(message)
    }

    suspend fun handleSessionStage(trace: CommandTrace) {
        (CommandTraceReporter(this, null) as suspend (CommandTrace) -> Any?)(trace)
    }

    /**
     * transportType is required; a missing value fails inside requireStringArgument.
     */
    private fun transportArgument(call: MethodCall): TransportType =
        transportType(requireStringArgument(call, "transportType"))

    /**
     * A tag such as "de-DE" is parsed with Locale.forLanguageTag; without a locale argument the
     * device default is used.
     */
    private fun localeArgument(call: MethodCall): Locale =
        optionalStringArgument(call, "locale")?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()

    companion object {
        const val CHANNEL = "weltetra/scanner_bridge"

        // The order here is the order of operationSupport in the initializeSession reply.
        private val OPERATION_KEYS = listOf(
            "initializeSession", "getBatteryInfo", "refreshInfo", "setVibrationEnabled", "setAckBeepEnabled",
            "triggerScan", "setTimestamp", "getStorageMetrics", "executeDataRuleCommand", "applyDataRule",
            "executeCapabilityAction", "setBluetoothName", "readCapabilityValue", "writeCapabilityValue",
            "executeTextCommand", "executeMasterCommand", "executeModuleParameterCommand",
        )

        /** True once a session state is final for a connect: ready, or gone. */
        @JvmStatic
        fun isFinalConnectionState(name: String): Boolean =
            name == "READY" || name == "DISCONNECTED" || name == "ERROR"
    }
}
