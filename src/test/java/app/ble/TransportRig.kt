package app.ble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import app.scanner.session.ConnectionState
import app.scanner.session.ScannerSdk
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.model.SessionFailure
import device.ScannerDevice
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Grants the Bluetooth permissions (unless told not to), enables the adapter and starts the SDK. */
fun bluetoothOn(grant: Boolean = true) {
    val app = RuntimeEnvironment.getApplication()
    if (grant) shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
    onBackground { ScannerSdk.initialize(app) }
}

/** Runs block off the main thread, as the app's callers do, while the main looper keeps running. */
fun <T> onBackground(block: suspend CoroutineScope.() -> T): T {
    val worker = Executors.newSingleThreadExecutor()
    try {
        val result = worker.submit(Callable { runBlocking { withTimeout(10_000) { block() } } })
        while (!result.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return try {
            result.get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    } finally {
        worker.shutdownNow()
    }
}

/**
 * The session job over one transport: connect until READY, a command (the battery) whose frame goes
 * out and whose reply comes back, a barcode from the device, then the device drops the link: the
 * failure is reported with no platform error and the session ends. Returns that failure.
 */
fun sessionUntilLinkDrop(device: ScannerDevice, transport: TransportType, barcode: String): SessionFailure {
    val session = onBackground { ScannerSdk.connect(device.address, transport, null, 5000) }
    assertEquals(ConnectionState.READY, session.stateFlow.value)
    device.setBattery(37)
    assertEquals(37, onBackground { session.readBatteryInfo() }.percent)
    val scan = onBackground {
        val next = async(start = CoroutineStart.UNDISPATCHED) { session.scanEvents.first() }
        device.sendBarcode(barcode)
        next.await()
    }
    assertEquals(barcode, scan.text)

    val failure = onBackground {
        val next = async(start = CoroutineStart.UNDISPATCHED) { ScannerSdk.sessionFailures.first { it.sessionHandle == session.sessionId } }
        device.dropLink()
        next.await()
    }
    assertEquals(transport, failure.transportType)
    assertNull(failure.platformErrorCode)
    assertEquals(ConnectionState.DISCONNECTED, session.stateFlow.value)
    return failure
}
