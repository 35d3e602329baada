/*
 * Wraps one native scanner connection, identified by sessionId, and exposes its connection state,
 * scan events, initialization stages and overflow notices as Kotlin flows. Each suspend operation
 * goes through runSessionCall, which proceeds only while this exact object is registered in
 * ScannerSdk.sessions and the state is READY, then runs the native call on Dispatchers.IO.
 * Capability reads, writes and actions first look up their entry and check its kind and flags,
 * then make a second guarded call. State changes go through setState, which lets no state leave
 * DISCONNECTED or ERROR except for the other of those two, and disconnect ends with the session
 * DISCONNECTED and unregistered.
 */
package app.scanner.session

import app.ble.ChannelRegistry
import app.scanner.ChannelRelay
import app.scanner.NativeLoader
import app.scanner.ScannerUtils
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.jni.ScannerJni
import com.weltetra.scannersdk.model.BatteryInfo
import com.weltetra.scannersdk.model.CapabilityEntry
import com.weltetra.scannersdk.model.CapabilityEntryKind
import com.weltetra.scannersdk.model.CapabilityValue
import com.weltetra.scannersdk.model.CapabilityValueKind
import com.weltetra.scannersdk.model.CapabilityValueResult
import com.weltetra.scannersdk.model.CommandResponse
import com.weltetra.scannersdk.model.DataRule
import com.weltetra.scannersdk.model.DeviceCapabilitySummary
import com.weltetra.scannersdk.model.EventOverflow
import com.weltetra.scannersdk.model.ScanEvent
import com.weltetra.scannersdk.model.ScanTextCharset
import com.weltetra.scannersdk.model.ScannerInfo
import com.weltetra.scannersdk.model.SessionInitializationResult
import com.weltetra.scannersdk.model.SessionInitializationStageEvent
import com.weltetra.scannersdk.model.SessionOperationSupport
import com.weltetra.scannersdk.model.StorageUsage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

class ScannerSession(
    @JvmField val sessionId: Long,
    @JvmField val deviceId: String,
    @JvmField val transportType: TransportType,
) {
    /**
     * Public and mutable, but a write that skips setState also skips its rule that DISCONNECTED
     * and ERROR cannot be left.
     */
    val stateHolder: MutableStateFlow<ConnectionState> = MutableStateFlow(ConnectionState.IDLE)
    val stateFlow: StateFlow<ConnectionState> = stateHolder.asStateFlow()

    /**
     * With SUSPEND, tryEmit fails when the extra buffer is full instead of dropping values; the
     * scan is then counted as an overflow (SessionNativeCall case 4).
     */
    val scanEventSink: MutableSharedFlow<ScanEvent> =
        MutableSharedFlow(extraBufferCapacity = 32, onBufferOverflow = BufferOverflow.SUSPEND)
    val scanEvents: SharedFlow<ScanEvent> = scanEventSink.asSharedFlow()

    val channelRegistry: ChannelRegistry = ChannelRegistry()
    /**
     * ChannelRelay is used as the body of a cold flow, so every collector runs it anew against the
     * same channelRegistry.
     */
    val relayValues: Flow<Long?> = flow(ChannelRelay(channelRegistry))

    /**
     * Sixteen stage events can be buffered for slow subscribers; with SUSPEND, tryEmit returns
     * false beyond that, and with no subscribers at all an emitted event is not kept.
     */
    val stageEventSink: MutableSharedFlow<SessionInitializationStageEvent> =
        MutableSharedFlow(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.SUSPEND)
    val initializationStageEvents: SharedFlow<SessionInitializationStageEvent> = stageEventSink.asSharedFlow()

    @JvmField val overflowEventSink: MutableSharedFlow<EventOverflow> =
        MutableSharedFlow(extraBufferCapacity = 32, onBufferOverflow = BufferOverflow.SUSPEND)
    val overflowEvents: SharedFlow<EventOverflow> = overflowEventSink.asSharedFlow()

    /** Scans dropped because scanEvents was full; SessionNativeCall case 4 counts them. */
    @JvmField var droppedScanCount: Long = 0L

    /**
     * Volatile so a change made on one thread is seen by other threads without locking.
     */
    @Volatile var charset: ScanTextCharset = ScanTextCharset.UTF_8
    /**
     * Never empty: it starts as one byte and is replaced only by setScanTextTerminator, which
     * rejects empty arrays.
     */
    @Volatile private var _terminatorBytes: ByteArray = byteArrayOf(0x0D)
    /**
     * Returns a copy, so callers cannot change the stored terminator through the returned array.
     */
    fun getTerminatorBytes(): ByteArray = _terminatorBytes.copyOf()

    @Suppress("unused") private val sessionChannel: MutableSharedFlow<ScannerSession> =
        MutableSharedFlow(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.SUSPEND)
    @Suppress("unused") private var lastActivity: Long = 0L

    /**
     * Each getter passes a SessionNativeCall as the block of runSessionCall and casts the result;
     * the non-null casts throw if the native side yields null or another type, while nullable ones
     * such as getCachedInfo pass null through.
     */
    suspend fun refresh(): ScannerInfo { return runSessionCall("refreshInfo", SessionNativeCall(9, this)) as ScannerInfo }
    suspend fun getCachedInfo(): ScannerInfo? { return runSessionCall("getCachedInfo", SessionNativeCall(6, this)) as ScannerInfo? }
    suspend fun getCachedBatteryInfo(): BatteryInfo? { return runSessionCall("getCachedBatteryInfo", SessionNativeCall(3, this)) as BatteryInfo? }
    suspend fun readStorageUsage(): StorageUsage? { return runSessionCall("getStorageUsage", SessionNativeCall(2, this)) as StorageUsage? }
    suspend fun readBatteryInfo(): BatteryInfo { return runSessionCall("getBatteryInfo", SessionNativeCall(10, this)) as BatteryInfo }
    suspend fun initialize(): SessionInitializationResult { return runSessionCall("initializeSession", SessionNativeCall(7, this)) as SessionInitializationResult }
    suspend fun getDeviceCapabilitySummary(): DeviceCapabilitySummary { return runSessionCall("getDeviceCapabilitySummary", SessionNativeCall(1, this)) as DeviceCapabilitySummary }
    suspend fun getOperationSupport(): SessionOperationSupport { return runSessionCall("getOperationSupport", SessionNativeCall(8, this)) as SessionOperationSupport }
    suspend fun getResolvedModelKey(): String? { return runSessionCall("getResolvedModelKey", SessionNativeCall(12, this)) as String? }

    // Plain native calls, meant to run inside runSessionCall.
    fun applyDataRule(rule: DataRule): CommandResponse = ScannerNativeCall(1, this, rule).invoke() as CommandResponse
    /**
     * Unlike the getters above, these block the calling thread and skip the registration and READY
     * checks.
     */
    fun setAckBeepEnabled(enabled: Boolean): CommandResponse = BooleanNativeCall(this, enabled, 0).invoke() as CommandResponse
    fun setVibrationEnabled(enabled: Boolean): CommandResponse = BooleanNativeCall(this, enabled, 1).invoke() as CommandResponse
    fun setBluetoothName(name: String): CommandResponse = StringNativeCall(this, name, 1).invoke() as CommandResponse

    /**
     * A null lookup result becomes IllegalArgumentException naming the operation, e.g.
     * findCapabilityEntry("x", "readCapabilityValue") with no such entry throws
     * "readCapabilityValue unsupported capability entry: x".
     */
    suspend fun findCapabilityEntry(entryKey: String, operation: String): CapabilityEntry {
        require(entryKey.isNotBlank()) { "entryKey must not be blank" }
        return runSessionCall("findCapabilityEntry") {
            StringNativeCall(this, entryKey, 2).invoke() as CapabilityEntry?
        } ?: throw IllegalArgumentException("$operation unsupported capability entry: $entryKey")
    }

    /**
     * Reading takes two guarded native calls, the entry lookup and the value read, so the session
     * must still be READY for the second.
     */
    suspend fun readCapabilityValue(entryKey: String): CapabilityValue {
        require(entryKey.isNotBlank()) { "entryKey must not be blank" }
        val entry = findCapabilityEntry(entryKey, "readCapabilityValue")
        // Only SETTING entries that support read pass; an ACTION entry or a non-readable setting
        // throws IllegalArgumentException before any read is made.
        require(entry.kind == CapabilityEntryKind.SETTING && entry.supportsRead) {
            "capability entry does not support read: $entryKey"
        }
        val result = runSessionCall("readCapabilityValue") {
            StringNativeCall(this, entryKey, 0).invoke() as CapabilityValueResult
        }
        // The value kind comes from the looked-up entry, not from the read result.
        val kind = entry.valueKind
        return when {
            // A result without a value is an error, not an empty CapabilityValue.
            !result.valueAvailable -> throw IllegalStateException("readCapabilityValue did not return a value: $entryKey")
            kind == CapabilityValueKind.BOOLEAN -> {
                val bytes = result.valueBytes.copyOf()
                // A boolean must be exactly one byte, read unsigned, and any nonzero value is
                // true: [0x01] and [0xFF] give true, [0x00] gives false, and an empty or two-byte
                // array throws IllegalStateException.
                val enabled = result.valueBytes.takeIf { it.size == 1 }?.get(0)?.toInt()?.and(0xFF)?.let { it != 0 }
                    ?: throw IllegalStateException("readCapabilityValue expected single-byte boolean response")
                CapabilityValue(kind = kind, bytes = bytes, booleanValue = enabled)
            }
            // ASCII byte values decode under UTF-8 to the same characters; the raw bytes are
            // copied alongside the text.
            kind == CapabilityValueKind.BYTES_ASCII -> CapabilityValue(
                kind = kind,
                bytes = result.valueBytes.copyOf(),
                textValue = String(result.valueBytes, Charsets.UTF_8),
            )
            else -> CapabilityValue.fromBytes(kind, result.valueBytes)
        }
    }

    /**
     * Same gate as reading, but the entry must support write; the looked-up entry is passed to
     * CapabilityWriteCall together with the value and withResponse.
     */
    suspend fun writeCapabilityValue(entryKey: String, value: CapabilityValue, withResponse: Boolean): CommandResponse {
        require(entryKey.isNotBlank()) { "entryKey must not be blank" }
        val entry = findCapabilityEntry(entryKey, "writeCapabilityValue")
        require(entry.kind == CapabilityEntryKind.SETTING && entry.supportsWrite) {
            "capability entry does not support write: $entryKey"
        }
        return runSessionCall("writeCapabilityValue") {
            CapabilityWriteCall(this, entryKey, entry, value, withResponse).invoke() as CommandResponse
        }
    }

    suspend fun executeCapabilityAction(entryKey: String, data: ByteArray?): CommandResponse {
        require(entryKey.isNotBlank()) { "entryKey must not be blank" }
        val entry = findCapabilityEntry(entryKey, "executeCapabilityAction")
        // Actions need an ACTION entry that supports execute; data may be null and is passed on as
        // given.
        require(entry.kind == CapabilityEntryKind.ACTION && entry.supportsExecute) {
            "capability entry does not support execute: $entryKey"
        }
        return runSessionCall("executeCapabilityAction") {
            CapabilityActionCall(this, entryKey, data, 0).invoke() as CommandResponse
        }
    }

    suspend fun setScanTextTerminator(bytes: ByteArray) {
        require(bytes.isNotEmpty()) { "terminatorBytes must not be empty" }
        runSessionCall("setScanTextTerminator", ScannerNativeCall(0, this, bytes))
        // The terminator is stored only after the native call returns without throwing, and as a
        // copy, so a failed call keeps the old terminator and later changes to the caller's array
        // have no effect.
        _terminatorBytes = bytes.copyOf()
    }

    fun setState(newState: ConnectionState) {
        // The loop retries compareAndSet until it succeeds against concurrent writers, re-reading
        // the current state each time.
        while (true) {
            val current = stateHolder.value
            // Once DISCONNECTED or ERROR, only those two states are accepted: ERROR to READY is
            // ignored silently, while ERROR to DISCONNECTED is applied.
            if (
                (current == ConnectionState.DISCONNECTED || current == ConnectionState.ERROR) &&
                newState != ConnectionState.DISCONNECTED &&
                newState != ConnectionState.ERROR
            ) {
                return
            }
            if (stateHolder.compareAndSet(current, newState)) return
        }
    }

    suspend fun <T> runSessionCall(name: String, block: () -> T): T {
        // The check uses ===, so an old object whose id now maps to a newer session fails here
        // instead of running its call.
        check(ScannerSdk.sessions[sessionId] === this) { "ScannerSession is no longer active: $name" }
        check(stateHolder.value == ConnectionState.READY) { "ScannerSession is not ready: $name state=${stateHolder.value}" }
        // The block runs on Dispatchers.IO so blocking native work does not hold the caller's
        // thread; its exceptions propagate to the caller.
        return withContext(Dispatchers.IO) { block() }
    }

    fun disconnect() {
        // The native disconnect runs only while this object is still registered and not yet
        // disconnected. In both branches the state ends as DISCONNECTED and this session is
        // removed, even when nativeDisconnect throws, and that error still propagates. A newer
        // session registered under the same id stays.
        if (stateHolder.value != ConnectionState.DISCONNECTED && ScannerSdk.sessions[sessionId] === this) {
            try {
                // The native library is loaded before the JNI disconnect call is made.
                NativeLoader.ensureLoaded()
                ScannerUtils.throwIfError(ScannerJni.INSTANCE.nativeDisconnect(sessionId), "nativeDisconnect")
            } finally {
                setState(ConnectionState.DISCONNECTED)
                ScannerSdk.removeSession(sessionId)
            }
        } else {
            setState(ConnectionState.DISCONNECTED)
            ScannerSdk.sessions.remove(sessionId, this)
        }
    }
}
