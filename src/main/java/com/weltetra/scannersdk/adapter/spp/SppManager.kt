/*
 * Manages classic Bluetooth serial (SPP) connections and device discovery for the SDK, with all
 * mutable state held in one singleton guarded by its own monitor. A connect call resolves a
 * BluetoothDevice, registers the new connection in a per-device map, creates an RFCOMM socket and
 * hands it to a daemon SppWorker thread. Write and disconnect calls look the connection up again
 * by device id and session id. Discovery registers a receiver tagged with a run id, starts adapter
 * discovery with delayed retries on the main looper, filters found devices and passes them to the
 * caller's callback. initialize must run first, because every path reads appContext.
 */
package com.weltetra.scannersdk.adapter.spp

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.scanner.DeviceSequenceTracker
import app.scanner.session.ScannerSdk
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.model.DeviceModelId
import com.weltetra.scannersdk.model.DiscoveredDevice
import com.weltetra.scannersdk.model.displayName
import java.io.IOException
import spp.SppConnection
import spp.SppConnectionApi
import spp.SppDiscoveryReceiver
import spp.SppWorker

internal object SppManager {
    /**
     * Compared against the hex digits of each found device's address; a device whose address does
     * not start with it is dropped.
     */
    private const val sppDiscoveryAddressPrefix = "DC0D"
    /**
     * Upper bound on the attempt number passed to scheduleDiscoveryRetry; attempt 4 ends the run
     * with a failure log.
     */
    private const val maxDiscoveryStartAttempts = 3
    private lateinit var appContext: Context
    private var initialized = false
    /**
     * Keyed by device id, so it holds at most one connection per device; a new connect for the
     * same id terminates and replaces the old entry.
     */
    private val connections = linkedMapOf<String, SppConnectionApi>()
    /**
     * Consulted before each connect with the given session id; when it refuses, the new connection
     * is terminated and never put into the map.
     */
    private val connectionIds = DeviceSequenceTracker()
    /**
     * Replaceable builder for connections; clearConnectionsForTesting restores this default.
     */
    private var connectionFactory: (BluetoothDevice, String, Long) -> SppConnectionApi = { device, deviceId, sessionId ->
        SppConnection(device, deviceId, sessionId)
    }
    /**
     * Created lazily on first use and bound to the main looper, so posted discovery retries run on
     * the main thread.
     */
    private val discoveryHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    @JvmStatic
    val mainHandler: Handler
        get() = discoveryHandler
    /**
     * Indexed by attempt - 1: attempt 1 waits 700 ms, attempt 2 waits 1500 ms and attempt 3 waits
     * 3000 ms.
     */
    private val discoveryStartRetryDelaysMs = listOf(700L, 1500L, 3000L)

    private var discoveryCallback: ((DiscoveredDevice) -> Unit)? = null
    private var discoveryModelId: DeviceModelId = DeviceModelId.UNKNOWN
    private var discoveryReceiver: BroadcastReceiver? = null
    /**
     * Incremented by every startDiscovery and stopDiscovery, so receivers and posted retries that
     * carry an older id are recognised as stale and ignored.
     */
    private var discoveryRunId = 0
    private var discoveryFoundCount = 0
    /**
     * True once startDiscovery succeeded for the current run. It stays false while an adapter
     * discovery that was already running is being replaced, or while a retry is still waiting.
     */
    private var discoveryStartedBySdk = false
    /**
     * Set while a retry is posted but not yet run, which stops a second retry from being posted
     * for the same run.
     */
    private var discoveryStartScheduled = false

    @JvmStatic
    fun initialize(context: Context) {
        // Only the first call counts; the application context is kept so the singleton does not
        // hold on to an Activity.
        if (!initialized) {
            appContext = context.applicationContext
            initialized = true
        }
    }

    @JvmStatic
    fun hasBluetoothConnectPermission(): Boolean {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from Android 12 (API
        // 31), so older releases report them as granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            appContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    @JvmStatic
    fun hasBluetoothScanPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            appContext.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    @JvmStatic
    fun bluetoothAdapter(): BluetoothAdapter? {
        // Without connect permission the adapter is never looked up, and callers see null just as
        // on a device without Bluetooth.
        if (!hasBluetoothConnectPermission()) return null
        val manager = appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        return manager?.adapter
    }

    /**
     * Uses session id 0, so of the session-checked calls only write(deviceId, ...) and
     * disconnectForConnection(deviceId, 0) reach the resulting connection.
     */
    @JvmStatic
    @Synchronized
    fun connect(deviceId: String): Boolean = connectForConnection(deviceId, sessionId = 0L)

    @JvmStatic
    @Synchronized
    fun connectForConnection(deviceId: String, sessionId: Long): Boolean {
        // Checked first because bluetoothAdapter reads appContext, which is unset before
        // initialize.
        if (!initialized) {
            val message = "SPP connect failed: runtime is not initialized"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return false
        }
        if (!hasBluetoothConnectPermission()) {
            val message = "SPP connect failed: BLUETOOTH_CONNECT permission is not granted"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return false
        }
        val adapter = bluetoothAdapter()
            ?: return false
        if (!adapter.isEnabled) {
            return false
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, such as a
        // string that is not six colon-separated hex pairs; that case is reported as a plain
        // false.
        val device = try {
            adapter.getRemoteDevice(deviceId)
        } catch (_: IllegalArgumentException) {
            return false
        }
        val connection = connectionFactory(device, deviceId, sessionId)
        return connectManagedConnection(deviceId, connection)
    }

    /**
     * Steps run in this order: session check, replace any previous entry, create the socket, start
     * the worker. Because the entry is added before the socket is created, each failure branch
     * removes it again, but only if the map still holds this same instance.
     */
    private fun connectManagedConnection(deviceId: String, connection: SppConnectionApi): Boolean {
        val sppConnection = connection as SppConnection
        if (!connectionIds.updateSequence(deviceId, sppConnection.sessionId)) {
            sppConnection.terminate()
            return false
        }
        // Any previous connection for this id is terminated before the new one is stored, so the
        // map never tracks two connections for one device.
        connections.remove(deviceId)?.terminate()
        connections[deviceId] = connection
        // Both failure branches log the error, disconnect the connection with their own code
        // (-2001 for IOException, -2004 for SecurityException) and drop the map entry.
        val socket = try {
            sppConnection.device.createRfcommSocketToServiceRecord(SppConnection.SPP_UUID)
        } catch (error: IOException) {
            val message = "SPP socket create failed device=${sppConnection.name} error=${error.message ?: error.javaClass.simpleName}"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            sppConnection.disconnect(-2001)
            if (connections[deviceId] === connection) {
                connections.remove(deviceId)
            }
            return false
        } catch (error: SecurityException) {
            val message = "SPP socket create failed device=${sppConnection.name} error=${error.message ?: error.javaClass.simpleName}"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            sppConnection.disconnect(-2004)
            if (connections[deviceId] === connection) {
                connections.remove(deviceId)
            }
            return false
        }
        sppConnection.socket = socket
        // The socket work runs through SppWorker on this daemon thread, so the caller is not
        // blocked and the thread does not keep the process alive.
        Thread(
            SppWorker(sppConnection, socket, 0),
            "ScannerSdk-SppConnect-${sppConnection.name}"
        ).apply {
            isDaemon = true
            start()
        }
        // True means the attempt was started and this connection is still the registered one. It
        // does not mean the socket is already connected.
        return connections[deviceId] === connection
    }

    /**
     * The run id travels with the receiver so its broadcasts can be matched against
     * discoveryRunId.
     */
    private fun createDiscoveryReceiver(runId: Int): BroadcastReceiver =
        SppDiscoveryReceiver(runId)

    @JvmStatic
    @Synchronized
    fun disconnect(deviceId: String) {
        // Ends whatever connection is stored for the id, whatever its session id.
        connections.remove(deviceId)?.terminate()
    }

    @JvmStatic
    @Synchronized
    fun disconnectForConnection(deviceId: String, sessionId: Long) {
        // Only a connection with the same session id is removed and terminated; a call carrying an
        // older session id leaves a newer connection running.
        val connection = connections[deviceId] ?: return
        if (connection.sessionId != sessionId) {
            return
        }
        connections.remove(deviceId)
        connection.terminate()
    }

    @JvmStatic
    @Synchronized
    fun write(deviceId: String, data: ByteArray): Boolean {
        // Delegates with session id 0, so it only reaches connections opened through
        // connect(deviceId).
        return writeForConnection(deviceId, sessionId = 0L, data = data)
    }

    @JvmStatic
    @Synchronized
    fun writeForConnection(deviceId: String, sessionId: Long, data: ByteArray): Boolean {
        // Returns false when no connection is stored or the stored one belongs to another session;
        // otherwise returns the result of sendBytes.
        val connection = connections[deviceId] ?: return false
        if (connection.sessionId != sessionId) {
            return false
        }
        return connection.sendBytes(data)
    }

    @Synchronized
    fun onDisconnected(deviceId: String, connection: SppConnectionApi? = null) {
        // With a null connection, any stored entry is removed. With a given instance, only that
        // same instance is removed, so a late report from a replaced connection keeps the newer
        // one in the map.
        val activeConnection = connections[deviceId] ?: return
        if (connection == null || activeConnection === connection) {
            connections.remove(deviceId)
        }
    }

    @Synchronized
    fun onDisconnectedForConnection(deviceId: String, sessionId: Long) {
        // Session-id version of onDisconnected: a report for an older session leaves the current
        // entry alone.
        val activeConnection = connections[deviceId] ?: return
        if (activeConnection.sessionId == sessionId) {
            connections.remove(deviceId)
        }
    }

    @JvmStatic
    @Synchronized
    fun startDiscovery(
        selectedModelId: DeviceModelId = DeviceModelId.UNKNOWN,
        onDeviceFound: (DiscoveredDevice) -> Unit
    ): Boolean {
        if (!initialized) {
            val message = "SPP discovery failed: runtime is not initialized"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return false
        }
        if (!hasBluetoothScanPermission() || !hasBluetoothConnectPermission()) {
            val message = "SPP discovery failed: required Bluetooth permission is not granted"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return false
        }
        val adapter = bluetoothAdapter() ?: return false
        if (!adapter.isEnabled) {
            val message = "SPP discovery failed: bluetooth adapter is disabled"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return false
        }
        // The new run id makes broadcasts and retries from any earlier run stale before the old
        // receiver is dropped.
        val runId = discoveryRunId + 1
        discoveryRunId = runId
        unregisterDiscoveryReceiver()
        discoveryModelId = selectedModelId
        discoveryCallback = onDeviceFound
        discoveryStartedBySdk = false
        discoveryFoundCount = 0
        discoveryStartScheduled = false
        discoveryReceiver = createDiscoveryReceiver(runId)
        try {
            val filter = IntentFilter().apply {
                addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
                addAction(BluetoothDevice.ACTION_FOUND)
                addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            }
            // The receiver is registered before discovery starts, so the started, found and
            // finished broadcasts of this run are not missed.
            registerDiscoveryReceiver(discoveryReceiver ?: return false, filter)
            // An adapter discovery that is already running is cancelled, and the SDK restarts
            // discovery after a delay. While that retry is pending, onDiscoveryFinished ignores
            // the finish broadcast caused by the cancellation.
            if (adapter.isDiscovering) {
                val message =
                    "SPP discovery found active adapter discovery; canceling and restarting SDK discovery"
                runCatching {
                    Log.d("ScannerSdk", message)
                }
                ScannerSdk.logMessage(message)
                runCatching { adapter.cancelDiscovery() }
                scheduleDiscoveryRetry(adapter = adapter, runId = runId, attempt = 1)
                return true
            }
            if (tryStartDiscovery(adapter)) {
                discoveryStartedBySdk = true
                val startedMessage = "SPP discovery started"
                runCatching {
                    Log.d("ScannerSdk", startedMessage)
                }
                ScannerSdk.logMessage(startedMessage)
                return true
            }
            // A false from startDiscovery still returns true here; the retry chain decides later
            // whether discovery really fails.
            scheduleDiscoveryRetry(adapter = adapter, runId = runId, attempt = 1)
            return true
        } catch (error: SecurityException) {
            val message = "SPP discovery failed: ${error.message ?: error.javaClass.simpleName}"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            unregisterDiscoveryReceiver()
            discoveryCallback = null
            return false
        }
    }

    /**
     * A SecurityException is logged and treated like startDiscovery returning false, so it feeds
     * the same retry path.
     */
    private fun tryStartDiscovery(adapter: BluetoothAdapter): Boolean =
        try {
            adapter.startDiscovery()
        } catch (error: SecurityException) {
            val message = "SPP discovery failed: ${error.message ?: error.javaClass.simpleName}"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            false
        }

    private fun scheduleDiscoveryRetry(adapter: BluetoothAdapter, runId: Int, attempt: Int) {
        // At most one retry may be pending; a second request while one is queued is dropped.
        if (discoveryStartScheduled) {
            return
        }
        // Past the last attempt the run ends: the receiver is unregistered and the callback
        // cleared, so later found broadcasts for this run are ignored as stale.
        if (attempt > maxDiscoveryStartAttempts) {
            val message = "SPP discovery failed: startDiscovery returned false after retry"
            runCatching {
                Log.e("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            unregisterDiscoveryReceiver()
            discoveryCallback = null
            discoveryStartScheduled = false
            return
        }
        discoveryStartScheduled = true
        // Example: attempt 2 reads index 1 and waits 1500 ms; an index past the end of the list
        // would fall back to the last delay.
        val delayMs = discoveryStartRetryDelaysMs.getOrElse(attempt - 1) {
            discoveryStartRetryDelaysMs.last()
        }
        val message = "SPP discovery start returned false; retrying in ${delayMs}ms"
        runCatching {
            Log.d("ScannerSdk", message)
        }
        ScannerSdk.logMessage(message)
        // The posted lambda captures runId, so retryStartDiscovery can detect a newer run or a
        // stop that happened in the meantime.
        discoveryHandler.postDelayed(
            { retryStartDiscovery(adapter = adapter, runId = runId, attempt = attempt) },
            delayMs
        )
    }

    @Synchronized
    private fun retryStartDiscovery(adapter: BluetoothAdapter, runId: Int, attempt: Int) {
        // Runs on the main thread after the delay and does nothing when the run was replaced,
        // stopped or already torn down.
        if (runId != discoveryRunId || discoveryReceiver == null || discoveryCallback == null) {
            return
        }
        // Cleared before any further scheduleDiscoveryRetry call, which would otherwise return
        // early and end the chain.
        discoveryStartScheduled = false
        // An adapter that is still discovering counts as a failed attempt: its discovery is
        // cancelled and the attempt number advances.
        if (adapter.isDiscovering) {
            runCatching {
                Log.d("ScannerSdk", "SPP discovery retry found active adapter discovery; canceling and retrying")
            }
            ScannerSdk.logMessage("SPP discovery retry found active adapter discovery; canceling and retrying")
            runCatching { adapter.cancelDiscovery() }
            scheduleDiscoveryRetry(adapter = adapter, runId = runId, attempt = attempt + 1)
            return
        }
        if (tryStartDiscovery(adapter)) {
            discoveryStartedBySdk = true
            val message = "SPP discovery started on retry"
            runCatching {
                Log.d("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return
        }
        scheduleDiscoveryRetry(adapter = adapter, runId = runId, attempt = attempt + 1)
    }

    @JvmStatic
    @Synchronized
    fun stopDiscovery() {
        // bluetoothAdapter may return null without connect permission; the state is then reset
        // without cancelling adapter discovery.
        stopDiscoveryLocked(adapter = bluetoothAdapter())
    }

    private fun stopDiscoveryLocked(adapter: BluetoothAdapter?) {
        // Advancing the run id turns any pending retry and any late broadcast from the old
        // receiver into no-ops.
        discoveryRunId += 1
        // Cancels adapter discovery whenever it is running, whether or not this SDK started it.
        if (adapter?.isDiscovering == true) {
            runCatching {
                adapter.cancelDiscovery()
            }
        }
        unregisterDiscoveryReceiver()
        discoveryCallback = null
        discoveryStartedBySdk = false
        discoveryFoundCount = 0
        discoveryStartScheduled = false
    }

    /**
     * Runs without the lock; the run check happens later in dispatchDiscoveredDevice. API 33 and
     * later use the typed getParcelableExtra, while older releases use the deprecated untyped
     * form.
     */
    fun onBluetoothDeviceFound(intent: Intent, runId: Int) {
        val device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        } ?: return
        // If reading the type throws, 0 is used instead, which is not DEVICE_TYPE_LE, so the
        // device is still considered.
        if (runCatching { device.type }.getOrDefault(0) == BluetoothDevice.DEVICE_TYPE_LE) {
            val message = "SPP discovery ignored LE-only device"
            runCatching {
                Log.d("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return
        }
        val address = runCatching { device.address }.getOrNull()
        if (address == null) {
            return
        }
        // Compare only the hex digits of the address against the supported prefix
        val normalizedAddress = address.filter { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }.uppercase()
        // For example, an address "aa:bb:cc:11:22:33" becomes "AABBCC112233", so colons and letter
        // case do not affect the prefix match.
        val normalizedPrefix = sppDiscoveryAddressPrefix.filter { it.isDigit() || it in 'a'..'f' || it in 'A'..'F' }.uppercase()
        if (!normalizedAddress.startsWith(normalizedPrefix)) {
            val message =
                "SPP discovery ignored device with unsupported address prefix id=$address"
            runCatching {
                Log.d("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return
        }
        val name = runCatching { device.name ?: "" }.getOrDefault("")
        // Short.MIN_VALUE marks a missing value, so an absent RSSI extra becomes null in
        // DiscoveredDevice.
        val rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)
        val rssiInt = if (rssi == Short.MIN_VALUE) null else rssi.toInt()
        dispatchDiscoveredDevice(
            runId = runId,
            deviceId = address,
            name = name,
            rssi = rssiInt
        )
    }

    @Synchronized
    fun onDiscoveryFinished(runId: Int) {
        // Broadcasts from a receiver of an earlier run are ignored.
        if (runId != discoveryRunId) {
            val message = "SPP discovery ignored stale finish broadcast"
            runCatching {
                Log.d("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return
        }
        runCatching {
            Log.d("ScannerSdk", "SPP discovery finished")
        }
        ScannerSdk.logMessage("SPP discovery finished")
        // A finish that arrives while the SDK has not started its own discovery and a retry is
        // pending can come from the cancelled earlier discovery. Tearing down here would end the
        // run before the retry starts.
        if (!discoveryStartedBySdk && discoveryStartScheduled) {
            val message = "SPP discovery ignored external finish while SDK discovery start is pending"
            runCatching {
                Log.d("ScannerSdk", message)
            }
            ScannerSdk.logMessage(message)
            return
        }
        // Otherwise the run ends: the receiver and callback are dropped, while discoveryRunId
        // stays the same.
        unregisterDiscoveryReceiver()
        discoveryCallback = null
        discoveryStartedBySdk = false
        discoveryStartScheduled = false
    }

    private fun unregisterDiscoveryReceiver() {
        val receiver = discoveryReceiver ?: return
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, such as one created by setDiscoveryStateForTesting. That error is swallowed
        // and the field is still cleared.
        runCatching {
            appContext.unregisterReceiver(receiver)
        }
        discoveryReceiver = null
    }

    private fun registerDiscoveryReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from sending broadcasts to
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            appContext.registerReceiver(receiver, filter)
        }
    }

    private fun dispatchDiscoveredDevice(
        runId: Int,
        deviceId: String,
        name: String,
        rssi: Int?
    ): Boolean {
        val callback: ((DiscoveredDevice) -> Unit)?
        val modelId: DeviceModelId
        // The state is read and the count bumped under the monitor, but the callback below runs
        // after the lock is released, so caller code does not block other synchronized calls.
        synchronized(this) {
            callback = discoveryCallback
            // A device is passed on only when the run id matches and both a receiver and a
            // callback exist for the run.
            if (runId != discoveryRunId || discoveryReceiver == null || callback == null) {
                val message = "SPP discovery ignored stale found broadcast id=$deviceId"
                runCatching {
                    Log.d("ScannerSdk", message)
                }
                ScannerSdk.logMessage(message)
                return false
            }
            modelId = discoveryModelId
            discoveryFoundCount += 1
        }
        val discoveredDevice = DiscoveredDevice(
            deviceId = deviceId,
            name = name,
            transportType = TransportType.SPP_CLASSIC,
            modelKey = modelId.displayName().takeIf { modelId != DeviceModelId.UNKNOWN } ?: "",
            rssi = rssi
        )
        val message = "SPP discovery found device id=$deviceId name=${name.ifBlank { "<blank>" }}"
        runCatching {
            Log.d("ScannerSdk", message)
        }
        ScannerSdk.logMessage(message)
        callback?.invoke(discoveredDevice)
        return true
    }

    /**
     * Sets up a discovery run without touching the adapter; the receiver is created but never
     * registered.
     */
    @Synchronized
    internal fun setDiscoveryStateForTesting(
        runId: Int,
        selectedModelId: DeviceModelId,
        onDeviceFound: (DiscoveredDevice) -> Unit
    ) {
        discoveryRunId = runId
        discoveryModelId = selectedModelId
        discoveryCallback = onDeviceFound
        discoveryReceiver = createDiscoveryReceiver(runId)
        discoveryFoundCount = 0
    }

    internal fun dispatchDiscoveredDeviceForTesting(
        runId: Int,
        deviceId: String,
        name: String = "",
        rssi: Int? = null
    ): Boolean = dispatchDiscoveredDevice(
        runId = runId,
        deviceId = deviceId,
        name = name,
        rssi = rssi
    )

    @Synchronized
    internal fun clearDiscoveryStateForTesting() {
        // Advances the run id and drops the receiver reference without unregistering it.
        discoveryRunId += 1
        discoveryCallback = null
        discoveryReceiver = null
        discoveryFoundCount = 0
    }

    @Synchronized
    internal fun clearConnectionsForTesting() {
        // Terminates every tracked connection, resets session tracking under the tracker's own
        // monitor and restores the default connection factory.
        connections.values.forEach { (it as SppConnection).terminate() }
        connections.clear()
        synchronized(connectionIds) {
            connectionIds.lastSequences.clear()
        }
        connectionFactory = { device, deviceId, sessionId ->
            SppConnection(device, deviceId, sessionId)
        }
    }

    /**
     * Runs the same session check, replacement, socket creation and worker start as a real
     * connect.
     */
    @Synchronized
    internal fun connectManagedConnectionForTesting(
        deviceId: String,
        connection: SppConnectionApi
    ): Boolean = connectManagedConnection(deviceId, connection)

    @Synchronized
    internal fun activeConnectionForTesting(deviceId: String): SppConnectionApi? = connections[deviceId]

}
