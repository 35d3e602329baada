/*
 * Loads the native scanner core and keeps one process-wide registry of sessions keyed by their
 * native handle. Native callbacks arrive through enqueueEvent, emitDiscoveredDevice and
 * reportDiscoveryFailure; each looks up the session by handle and turns the raw data into a model
 * event on a shared flow or on that session's own streams. initialize must succeed before
 * discovery or connect are useful, and shutdown undoes it in reverse order: stop discovery,
 * disconnect every session, then shut down the native core. CommandTraceStore keeps the most
 * recent command traces in a bounded ring.
 */
package app.scanner.session

import android.content.Context
import app.platform.bridge.ServiceSupplier
import app.scanner.NativeLoader
import app.scanner.ScannerUtils
import app.scanner.WebViewUtils
import com.weltetra.scannersdk.ScannerException
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.adapter.ble.BleManager
import com.weltetra.scannersdk.adapter.spp.SppManager
import com.weltetra.scannersdk.jni.ScannerJni
import com.weltetra.scannersdk.model.CapabilityDomain
import com.weltetra.scannersdk.model.CapabilityEntry
import com.weltetra.scannersdk.model.CommandTrace
import com.weltetra.scannersdk.model.DiscoveredDevice
import com.weltetra.scannersdk.model.DiscoveryFailure
import com.weltetra.scannersdk.model.ScanEvent
import com.weltetra.scannersdk.model.SdkLocalizationEntry
import com.weltetra.scannersdk.model.SessionFailure
import com.weltetra.scannersdk.model.SessionFailureKt
import com.weltetra.scannersdk.model.SessionInitializationStage
import com.weltetra.scannersdk.model.SessionInitializationStageEvent
import com.weltetra.scannersdk.model.TransportIssue
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Entry point of the scanner SDK: loads and initializes the native core once, runs discovery,
 * opens sessions and turns the native callbacks into the SDK's event streams.
 */
object ScannerSdk {
    /**
     * How many times connect tries to open a session before it throws the last failure.
     */
    private const val CONNECT_ATTEMPTS = 3

    /** Guards initialize, shutdownAll and shutdown. */
    private val mutex = Mutex()
    /**
     * Written only under the mutex but also read without it in shutdown, so it is volatile for
     * that unlocked read to see the latest value.
     */
    @Volatile private var initialized = false

    /** Live sessions by native handle. */
    val sessions: MutableMap<Long, ScannerSession> = ConcurrentHashMap()

    /**
     * Each sink buffers extra items and drops the oldest when full, so tryEmit never suspends and
     * a slow collector loses old items. With no collector, an emitted item is simply lost.
     */
    private val deviceEventSink = MutableSharedFlow<DiscoveredDevice>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val discoveryFailureSink = MutableSharedFlow<DiscoveryFailure>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val sessionFailureSink = MutableSharedFlow<SessionFailure>(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val logMessageSink = MutableSharedFlow<String>(extraBufferCapacity = 256, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val commandTraceSink = MutableSharedFlow<CommandTrace>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Read-only views of the sinks above; only this object emits.
     */
    val deviceEvents: SharedFlow<DiscoveredDevice> = deviceEventSink.asSharedFlow()
    val discoveryFailures: SharedFlow<DiscoveryFailure> = discoveryFailureSink.asSharedFlow()
    val sessionFailures: SharedFlow<SessionFailure> = sessionFailureSink.asSharedFlow()
    val logMessages: SharedFlow<String> = logMessageSink.asSharedFlow()
    /** The command traces of every session, as NativeCallbacks.onCommandTrace reports them. */
    val commandTraces: SharedFlow<CommandTrace> = commandTraceSink.asSharedFlow()

    /** The last command traces, as NativeCallbacks records them. */
    @JvmField val commandTraceStore = CommandTraceStore()

    /** The native localization entries (ServiceSupplier case 4); empty when they cannot be read. */
    @Suppress("UNCHECKED_CAST")
    @JvmField val localizationEntries: Lazy<List<SdkLocalizationEntry>> =
        lazy(ServiceSupplier(4) as () -> List<SdkLocalizationEntry>)

    /** key -> normalized locale tag -> text, built from localizationEntries (ServiceSupplier case 5). */
    @Suppress("UNCHECKED_CAST")
    private val localizationTable: Lazy<Map<String, Map<String, String>>> =
        lazy(ServiceSupplier(5) as () -> Map<String, Map<String, String>>)

    suspend fun initialize(context: Context) {
        mutex.withLock {
            // The return leaves initialize and releases the lock, so a second call does nothing.
            // The flag is set only after every step succeeds, so a failed call leaves it false and
            // the next call runs the whole sequence again.
            if (initialized) return
            NativeLoader.ensureLoaded()
            val jni = ScannerJni.INSTANCE
            ScannerUtils.throwIfError(jni.nativeRegisterCallbacks(), "nativeRegisterCallbacks")
            ScannerUtils.throwIfError(jni.nativeInitialize(), "nativeInitialize")
            // Falls back to the given context when it has no application context.
            val appContext = context.applicationContext ?: context
            BleManager.initialize(appContext)
            SppManager.initialize(appContext)
            initialized = true
            logMessage("Scanner SDK initialized: native ${jni.nativeVersion()}")
        }
    }

    /**
     * Disconnects sessions but leaves the native core initialized.
     */
    suspend fun shutdownAll() {
        mutex.withLock {
            // Walks a copy of the live sessions, and each disconnect failure is swallowed so one
            // bad session cannot stop the others.
            for (session in sessions.values.toList()) {
                runCatching { session.disconnect() }
            }
        }
    }

    /**
     * shutdownAll takes the mutex itself, and a kotlinx Mutex is not reentrant, so it is called
     * before the withLock block below rather than inside it.
     */
    suspend fun shutdown() {
        // A failure to stop discovery is ignored so that shutdown still disconnects sessions and
        // stops the core.
        if (initialized) runCatching { stopDiscovery() }
        shutdownAll()
        mutex.withLock {
            // A second shutdown, or one without initialize, stops here without calling
            // nativeShutdown.
            if (!initialized) return
            initialized = false
            ScannerUtils.throwIfError(ScannerJni.INSTANCE.nativeShutdown(), "nativeShutdown")
        }
    }

    /** BLE (and USB) discovery runs in the native core; SPP discovery runs in SppManager. */
    fun startDiscovery(transportType: TransportType) {
        NativeLoader.ensureLoaded()
        if (transportType == TransportType.SPP_CLASSIC) {
            // SPP devices go into the same deviceEvents stream that emitDiscoveredDevice feeds for
            // the native transports. A false return becomes error code 8.
            if (!SppManager.startDiscovery { device -> deviceEventSink.tryEmit(device) }) {
                throw ScannerException("startDiscovery", 8, "SPP discovery failed to start")
            }
            return
        }
        ScannerUtils.throwIfError(
            ScannerJni.INSTANCE.nativeStartDiscovery(transportType.value, ""),
            "nativeStartDiscovery",
        )
    }

    fun stopDiscovery() {
        NativeLoader.ensureLoaded()
        // Stops both discovery paths whichever one was started.
        SppManager.stopDiscovery()
        ScannerUtils.throwIfError(ScannerJni.INSTANCE.nativeStopDiscovery(), "nativeStopDiscovery")
    }

    /**
     * Opens a native session and waits until it is READY. A failed attempt is disconnected and
     * retried; after the last attempt its error is thrown.
     */
    suspend fun connect(deviceId: String, transportType: TransportType, modelKey: String?, timeoutMs: Int): ScannerSession {
        var error: Throwable? = null
        for (attempt in 1..CONNECT_ATTEMPTS) {
            var session: ScannerSession? = null
            try {
                // The native connect runs on the IO dispatcher, and its handle is the session id
                // used as the key in sessions.
                val handle = withContext(Dispatchers.IO) {
                    NativeLoader.ensureLoaded()
                    ScannerJni.INSTANCE.nativeConnectEx(deviceId, transportType.value, modelKey ?: "", true)
                }
                // A handle of 0 or below is a failure; a negative one carries the error code.
                if (handle <= 0L) {
                    // Examples: a handle of 0 gives code 9, and a handle of -5 gives code 5.
                    throw ScannerException("nativeConnectEx", if (handle == 0L) 9 else (-handle).toInt(), null)
                }
                session = ScannerSession(handle, deviceId, transportType)
                // Registered before the wait so enqueueEvent can route state events that arrive
                // during the wait to this session.
                sessions[handle] = session
                @Suppress("UNCHECKED_CAST")
                withContext(Dispatchers.IO, WaitUntilReadyAction(session, timeoutMs, null) as suspend CoroutineScope.() -> Any?)
                // The wait succeeded, so the session is ready even if its state event came first.
                session.setState(ConnectionState.READY)
                // A failed check throws IllegalStateException. The catch below handles it like any
                // other failed attempt, so it is retried.
                check(session.stateHolder.value == ConnectionState.READY) {
                    "ScannerSession is not ready: connect state=${session.stateHolder.value}"
                }
                return session
            } catch (cancelled: CancellationException) {
                // Cancellation is caught before the general catch. It disconnects the half-opened
                // session and ends connect at once without further attempts.
                session?.let { runCatching { it.disconnect() } }
                throw cancelled
            } catch (failure: Throwable) {
                error = failure
                logMessage("Connect attempt $attempt/$CONNECT_ATTEMPTS failed device=$deviceId error=${failure.message}")
                // The failure is kept to be thrown later, and a log line such as "Connect attempt
                // 2/3 failed" is written. A failing disconnect is ignored so the next attempt
                // still runs.
                session?.let { runCatching { it.disconnect() } }
            }
        }
        // Every pass through the loop either returns or sets error, so after three failures the
        // third one is thrown.
        throw error ?: IllegalStateException("connect failed")
    }

    /**
     * After removal, state, stage and scan events for this handle are ignored, but failures and
     * traces are still emitted.
     */
    fun removeSession(sessionId: Long) {
        sessions.remove(sessionId)
    }

    /** Turns one raw native event into the model event on the stream it belongs to, in order. */
    @JvmStatic
    fun enqueueEvent(handle: Long, event: ScannerEvent) {
        // Null when the handle is unknown or already removed; each branch below decides whether
        // that matters.
        val session = sessions[handle]
        when (event) {
            is State -> session?.setState(event.state)
            is Failure -> {
                // A failure is emitted even without a live session, with an empty deviceId. The
                // platform code is passed only when the event marks it available, otherwise null.
                val issue = TransportIssue.fromValue(event.issue)
                sessionFailureSink.tryEmit(
                    SessionFailure(
                        sessionHandle = handle,
                        deviceId = session?.deviceId ?: "",
                        transportType = TransportType.fromValue(event.transportType),
                        issue = issue,
                        message = SessionFailureKt.localizedLabel(issue).fallbackDisplayName,
                        platformErrorCode = if (event.platformErrorAvailable) event.platformErrorCode else null,
                    )
                )
            }
            is InitializationStage -> {
                if (session == null) return
                // A raw stage value that matches no enum entry becomes UNKNOWN.
                val stage = SessionInitializationStage.values().firstOrNull { it.value == event.stage }
                    ?: SessionInitializationStage.UNKNOWN
                session.stageEventSink.tryEmit(
                    SessionInitializationStageEvent(
                        handle,
                        session.deviceId,
                        event.selectedModelKey,
                        stage,
                        event.timestampMs,
                        event.traceId,
                        event.success,
                        event.errorCode,
                        event.message,
                    )
                )
            }
            is Scan -> {
                if (session == null) return
                // The text is decoded with the session's configured charset, and the undecoded
                // text bytes and raw bytes travel with it.
                val scan = ScanEvent(
                    event.timestampMs,
                    event.barcodeType,
                    String(event.textBytes, session.charset.charset),
                    event.textBytes,
                    event.rawBytes,
                )
                // A full scan stream drops the scan and reports an overflow instead.
                if (!session.scanEventSink.tryEmit(scan)) SessionNativeCall(4, session).invoke()
            }
            is Trace -> commandTraceSink.tryEmit(event.trace)
        }
    }

    /**
     * Builds a DiscoveredDevice from flat arguments, mapping the raw transport value with
     * TransportType.fromValue, and emits it on deviceEvents.
     */
    @JvmStatic
    fun emitDiscoveredDevice(
        deviceId: String,
        name: String,
        transportValue: Int,
        modelKey: String,
        matchReason: String?,
        rssi: Int?,
        advertisementName: String,
        serviceUuids: List<String>,
        manufacturerData: Map<Int, ByteArray>,
        serviceData: Map<String, ByteArray>,
        connectable: Boolean?,
    ) {
        deviceEventSink.tryEmit(
            DiscoveredDevice(
                deviceId,
                name,
                TransportType.fromValue(transportValue),
                modelKey,
                matchReason,
                rssi,
                advertisementName,
                serviceUuids,
                manufacturerData,
                serviceData,
                connectable,
            )
        )
    }

    @JvmStatic
    fun reportDiscoveryFailure(failure: DiscoveryFailure) {
        // Logged before emitting, so the log stream also records failures that no collector
        // receives.
        logMessage("Discovery failure: ${failure.code} ${failure.message}")
        discoveryFailureSink.tryEmit(failure)
    }

    /** The one log sink of the SDK. */
    @JvmStatic
    fun logMessage(message: String) {
        // Holds up to 256 unread messages, and beyond that the oldest are dropped.
        logMessageSink.tryEmit(message)
    }

    /** The localized text for localizationKey in locale, else fallback. */
    fun localizeName(localizationKey: String, fallback: String, locale: Locale): String {
        // The first lookup builds the table from the native entries. An unknown key returns
        // fallback at once.
        val byLocale = localizationTable.value[localizationKey] ?: return fallback
        // The full language tag is tried first, then the bare language. For Locale("pt", "BR")
        // that is the normalized "pt-BR", then "pt", then fallback.
        return byLocale[WebViewUtils.normalizeLocaleTag(locale.toLanguageTag())]
            ?: byLocale[WebViewUtils.normalizeLocaleTag(locale.language)]
            ?: fallback
    }

    /**
     * The capability queries go straight to the native core, making sure it is loaded first, and
     * cache nothing here.
     */
    @JvmStatic
    fun getCapabilityEntries(modelKey: String, transportType: TransportType): List<CapabilityEntry> {
        NativeLoader.ensureLoaded()
        return ScannerJni.INSTANCE.nativeGetCapabilityEntries(modelKey, transportType.value)
    }

    @JvmStatic
    fun getCapabilityDomains(modelKey: String, transportType: TransportType): List<CapabilityDomain> {
        NativeLoader.ensureLoaded()
        return ScannerJni.INSTANCE.nativeGetCapabilityDomains(modelKey, transportType.value)
    }

    @JvmStatic
    fun findCapabilityEntry(modelKey: String, transportType: TransportType, key: String): CapabilityEntry? {
        NativeLoader.ensureLoaded()
        return ScannerJni.INSTANCE.nativeFindCapabilityEntry(modelKey, transportType.value, key)
    }
}

/** A ring of the last command traces. */
class CommandTraceStore {
    /**
     * Guarded by this store's monitor through the synchronized record.
     */
    private val traces = ArrayDeque<CommandTrace>()

    @Synchronized
    fun record(trace: CommandTrace) {
        // Keeps at most 512 traces: the 513th record drops the oldest before adding.
        if (traces.size == 512) traces.removeFirst()
        traces.addLast(trace)
    }
}
