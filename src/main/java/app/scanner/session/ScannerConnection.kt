package app.scanner.session

import app.ble.ChannelRegistry
import app.platform.bridge.StateHolder
import app.scanner.ChannelRelay
import app.scanner.NativeLoader
import app.scanner.ScannerUtils
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.jni.ScannerJni
import com.weltetra.scannersdk.model.CapabilityEntry
import com.weltetra.scannersdk.model.CapabilityEntryKind
import com.weltetra.scannersdk.model.CapabilityValue
import com.weltetra.scannersdk.model.CapabilityValueKind
import com.weltetra.scannersdk.model.ScanTextCharset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * One connection per native session. Native calls pass sessionId and go through runSessionCall,
 * which checks that the session is still registered and READY.
 */
class ScannerConnection(
    val sessionId: Long,
    val deviceId: String,
    val transportType: TransportType,
) {
    val stateHolder: MutableStateFlow<ConnectionState> = MutableStateFlow(ConnectionState.IDLE)
    val stateFlow: StateHolder<MutableStateFlow<ConnectionState>, ConnectionState> = StateHolder(4, stateHolder)

    /**
     * With SUSPEND, an emitter waits when the extra buffer is full instead of dropping values.
     */
    val commandChannel: MutableSharedFlow<ScannerCommand> =
        MutableSharedFlow(extraBufferCapacity = 32, onBufferOverflow = BufferOverflow.SUSPEND)
    val commandFlow: StateHolder<MutableSharedFlow<ScannerCommand>, ScannerCommand> = StateHolder(3, commandChannel)

    val channelRegistry: ChannelRegistry = ChannelRegistry { sessionId }
    private val relayState: StateHolder<ChannelRelay, Unit> = StateHolder(5, ChannelRelay(channelRegistry, null))

    val eventChannel: MutableSharedFlow<SessionEvent> =
        MutableSharedFlow(extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.SUSPEND)
    val eventFlow: StateHolder<MutableSharedFlow<SessionEvent>, SessionEvent> = StateHolder(3, eventChannel)

    val failureChannel: MutableSharedFlow<ScannerCommand> =
        MutableSharedFlow(extraBufferCapacity = 32, onBufferOverflow = BufferOverflow.SUSPEND)
    val failureFlow: StateHolder<MutableSharedFlow<ScannerCommand>, ScannerCommand> = StateHolder(3, failureChannel)

    @Volatile var charset: ScanTextCharset = ScanTextCharset.UTF_8
    /**
     * The default terminator is a single carriage return (0x0D). The getter returns a copy, so
     * callers cannot alter the stored bytes.
     */
    @Volatile private var _terminatorBytes: ByteArray = byteArrayOf(0x0D)
    val terminatorBytes: ByteArray get() = _terminatorBytes.copyOf()

    @Suppress("unused") private val sessionChannel: MutableSharedFlow<ScannerSession> =
        MutableSharedFlow(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.SUSPEND)
    @Suppress("unused") private var lastActivity: Long = 0L

    suspend fun refresh(): Unit { runSessionCall("refreshInfo") { ScannerJni.nativeRefreshInfo(sessionId) } }
    suspend fun readCachedInfo(): ScannerInfo? { return runSessionCall("getCachedInfo") { ScannerJni.nativeGetCachedInfo(sessionId) } }
    suspend fun readCachedBatteryInfo(): BatteryInfo? { return runSessionCall("getCachedBatteryInfo") { ScannerJni.nativeGetCachedBatteryInfo(sessionId) } }
    suspend fun readStorageUsage(): StorageUsage? { return runSessionCall("getStorageUsage") { ScannerJni.nativeGetStorageUsage(sessionId) } }
    suspend fun readBatteryInfo(): BatteryInfo? { return runSessionCall("getBatteryInfo") { ScannerJni.nativeGetBatteryInfo(sessionId) } }

    suspend fun findCapabilityEntry(entryKey: String, name: String): CapabilityEntry {
        // Fails before any native call; an unknown key throws IllegalArgumentException naming the
        // calling operation.
        require(entryKey.isNotBlank()) { "entryKey must not be blank" }
        return runSessionCall("findCapabilityEntry") {
            ScannerJni.nativeFindCapabilityEntry(sessionId, entryKey)
        } ?: throw IllegalArgumentException("$name unsupported capability entry: $entryKey")
    }

    suspend fun readCapabilityValue(entryKey: String): CapabilityValue {
        require(entryKey.isNotBlank()) { "entryKey must not be blank" }
        val entry = findCapabilityEntry(entryKey, "readCapabilityValue")
        // Only readable SETTING entries qualify; otherwise this throws before the native read.
        require(entry.kind == CapabilityEntryKind.SETTING && entry.supportsRead) {
            "capability entry does not support read: $entryKey"
        }
        val result = runSessionCall("readCapabilityValue") {
            ScannerJni.nativeReadCapabilityValue(sessionId, entryKey)
        }
        val kind = entry.valueKind
        return when {
            !result.valueAvailable -> throw IllegalStateException("readCapabilityValue did not return a value: $entryKey")
            kind == CapabilityValueKind.BOOLEAN -> {
                val bytes = result.valueBytes.copyOf()
                // A boolean must be exactly one byte, and any nonzero value is true, e.g. 0x01 or
                // 0xFF. Any other length throws.
                val enabled = result.valueBytes.takeIf { it.size == 1 }?.get(0)?.toInt()?.and(0xFF)?.let { it != 0 }
                    ?: throw IllegalStateException("readCapabilityValue expected single-byte boolean response")
                CapabilityValue(kind = kind, valueBytes = bytes, booleanValue = enabled)
            }
            kind == CapabilityValueKind.BYTES_ASCII -> CapabilityValue(
                kind = kind,
                valueBytes = result.valueBytes.copyOf(),
                stringValue = String(result.valueBytes, Charsets.UTF_8),
            )
            else -> CapabilityValue.fromBytes(kind, result.valueBytes)
        }
    }

    suspend fun writeCapabilityValue(entryKey: String, value: CapabilityValue, withResponse: Boolean): Any? {
        require(entryKey.isNotBlank()) { "entryKey must not be blank" }
        val entry = findCapabilityEntry(entryKey, "writeCapabilityValue")
        require(entry.kind == CapabilityEntryKind.SETTING && entry.supportsWrite) {
            "capability entry does not support write: $entryKey"
        }
        return runSessionCall("writeCapabilityValue") {
            ScannerJni.nativeWriteCapabilityValue(
                sessionId,
                entryKey,
                entry.valueKind,
                value.encodeToBytes(),
                withResponse,
            )
        }
    }

    suspend fun executeCapabilityAction(entryKey: String, data: ByteArray?): Any? {
        require(entryKey.isNotBlank()) { "entryKey must not be blank" }
        val entry = findCapabilityEntry(entryKey, "executeCapabilityAction")
        require(entry.kind == CapabilityEntryKind.ACTION && entry.supportsExecute) {
            "capability entry does not support execute: $entryKey"
        }
        return runSessionCall("executeCapabilityAction") {
            ScannerJni.nativeExecuteCapabilityAction(sessionId, entryKey, data)
        }
    }

    suspend fun setScanTextTerminator(bytes: ByteArray) {
        require(bytes.isNotEmpty()) { "terminatorBytes must not be empty" }
        runSessionCall("setScanTextTerminator") {
            ScannerJni.nativeSetScanTextTerminator(sessionId, bytes)
        }
        // The stored copy changes only after the native call succeeds, so a failed call keeps the
        // old terminator. Copying keeps later changes to the caller's array from reaching it.
        _terminatorBytes = bytes.copyOf()
    }

    /**
     * DISCONNECTED and ERROR are final: once in either, only DISCONNECTED or ERROR can follow. The
     * compareAndSet loop retries if another thread changed the state between the read and the
     * write.
     */
    fun setState(newState: ConnectionState) {
        while (true) {
            val current = stateHolder.value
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

    private suspend fun <T> runSessionCall(name: String, block: () -> T): T {
        // Fails when this object was replaced in or removed from ScannerSdk.sessions, or is not
        // READY. The native block then runs on Dispatchers.IO.
        check(ScannerSdk.sessions[sessionId] === this) { "ScannerSession is no longer active: $name" }
        check(stateHolder.value == ConnectionState.READY) { "ScannerSession is not ready: $name state=${stateHolder.value}" }
        return withContext(Dispatchers.IO) { block() }
    }

    fun disconnect() {
        // The native disconnect runs only while this object is still registered and not yet
        // disconnected. In both branches the state ends as DISCONNECTED and the session is
        // removed, even when nativeDisconnect throws, and that error still propagates.
        if (stateHolder.value != ConnectionState.DISCONNECTED && ScannerSdk.sessions[sessionId] === this) {
            try {
                NativeLoader.ensureLoaded()
                ScannerUtils.throwIfError(ScannerJni.nativeDisconnect(sessionId), "nativeDisconnect")
            } finally {
                setState(ConnectionState.DISCONNECTED)
                ScannerSdk.removeSession(sessionId)
            }
        } else {
            setState(ConnectionState.DISCONNECTED)
            ScannerSdk.removeSession(sessionId)
        }
    }
}
