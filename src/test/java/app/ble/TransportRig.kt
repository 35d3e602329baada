package app.ble

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import app.scanner.session.ScannerSdk
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
