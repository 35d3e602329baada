package app.ble

import app.scanner.session.ScannerSdk
import com.weltetra.scannersdk.ScannerException
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.adapter.ble.BleManager
import com.weltetra.scannersdk.model.DiscoveryFailureCode
import com.weltetra.scannersdk.model.TransportIssue
import device.ScannerDevice
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BleTransportTest {
    @Test
    fun scanConnectCommandBarcodeAndLinkDrop() {
        bluetoothOn()
        val device = ScannerDevice("DC:0D:30:00:0B:01", "BLE Scanner")
        device.appearOverBle()
        // The scan's advertisement reaches the core, which reports the device by its service UUID.
        val found = onBackground {
            val next = async(start = CoroutineStart.UNDISPATCHED) { ScannerSdk.deviceEvents.first { it.deviceId == device.address } }
            ScannerSdk.startDiscovery(TransportType.BLE_GATT)
            next.await()
        }
        // The scan asks the system only for the catalogue's service UUIDs, so unrelated devices stay out.
        val filters = shadowOf(BleManager.bluetoothAdapter()!!.bluetoothLeScanner).activeScans.single().scanFilters()
        assertTrue(filters.map { it.serviceUuid.toString() }.containsAll(found.serviceUuids))
        ScannerSdk.stopDiscovery()
        assertEquals(TransportType.BLE_GATT, found.transportType)
        assertEquals("serviceUuid", found.matchReason)

        // READY needs notify enabled and nativeOnBleReadyForConnection; a command needs its frame
        // on the write characteristic and the reply back through notifications. The link goes
        // down with GATT status 0, which carries no platform error.
        val failure = sessionUntilLinkDrop(device, TransportType.BLE_GATT, "BLE-42")
        assertEquals(TransportIssue.BLE_GATT_FAILURE, failure.issue)
    }

    @Test
    fun disconnectCallbackWaitsWhileConnectOrWriteHoldsTheManager() {
        val callback = Thread { BleManager.onDisconnected("DC:0D:30:00:0B:02", 1L) }
        // connect, disconnect and write change the connection map under this lock.
        synchronized(BleManager::class.java) {
            callback.start()
            callback.join(200)
            assertTrue(callback.isAlive)
        }
        callback.join()
    }

    @Test
    fun scanWithoutPermissionReportsDenial() {
        bluetoothOn(grant = false)
        val failure = onBackground {
            val next = async(start = CoroutineStart.UNDISPATCHED) { ScannerSdk.discoveryFailures.first() }
            assertThrows(ScannerException::class.java) { ScannerSdk.startDiscovery(TransportType.BLE_GATT) }
            next.await()
        }
        assertEquals(DiscoveryFailureCode.BLE_PERMISSION_DENIED, failure.code)
    }
}
