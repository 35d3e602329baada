package device

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.Looper
import app.scanner.session.ScannerSdk
import com.weltetra.scannersdk.TransportType

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DeviceSppTmpCheck {
    private fun <T> onBackground(block: suspend () -> T): T {
        val f = Executors.newSingleThreadExecutor().submit<T> { runBlocking { block() } }
        val end = System.currentTimeMillis() + 20000
        while (!f.isDone && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        return f.get()
    }

    private fun run(transport: TransportType, address: String, ble: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val dev = ScannerDevice(address, "Scanner1")
        if (ble) dev.appearOverBle() else dev.appearOverSpp()
        val logs = ArrayList<String>()
        onBackground { ScannerSdk.initialize(app) }
        val found = onBackground {
            kotlinx.coroutines.coroutineScope {
                val d = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10000) { ScannerSdk.deviceEventsAlias.first { it.deviceId == address } } }
                ScannerSdk.startDiscovery(transport)
                d.await().also { ScannerSdk.stopDiscovery() }
            }
        }
        println("FOUND $found")
        val session = onBackground { ScannerSdk.connect(address, transport, found.modelKey, 5000) }
        println("STATE ${session.stateHolder.value} key=${onBackground { session.getResolvedModelKey() }}")
        println("INIT ${onBackground { session.initialize() }}")
        println("INFO ${onBackground { session.refresh() }}")
        println("BATT ${onBackground { session.readBatteryInfo() }}")
        println("SUMMARY ${onBackground { session.getDeviceCapabilitySummary() }}")
        val scan = onBackground {
            kotlinx.coroutines.coroutineScope {
                val s = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10000) { session.loadChannel.first() } }
                dev.sendBarcode("HELLO-123")
                s.await()
            }
        }
        println("SCAN ${scan.text}")
        onBackground { session.setScanTextTerminator(byteArrayOf(0x0A)) }
        session.charset = com.weltetra.scannersdk.model.ScanTextCharset.ISO_8859_1
        val scan2 = onBackground {
            kotlinx.coroutines.coroutineScope {
                val s = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(10000) { session.loadChannel.first() } }
                dev.sendBarcode("Ü-1")
                s.await()
            }
        }
        println("SCAN2 ${scan2.text} raw=${scan2.rawBytes.toList()} term=${session.getTerminatorBytes().toList()}")
        check(scan.text == "HELLO-123")
        session.disconnect()
        println("AFTER ${session.stateHolder.value}")
    }

    @Test fun spp() = run(TransportType.SPP_CLASSIC, "DC:0D:30:00:00:02", false)
}
