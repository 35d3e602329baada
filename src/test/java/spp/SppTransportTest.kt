/*
 * Tests the classic Bluetooth transport against a simulated scanner. It covers discovery filtering
 * by device type and address prefix, and a session whose link the peer closes.
 */
package spp

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Intent
import app.ble.bluetoothOn
import app.ble.onBackground
import app.ble.sessionUntilLinkDrop
import app.scanner.session.ScannerSdk
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.model.TransportIssue
import device.ScannerDevice
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SppTransportTest {
    @Test
    fun discoveryReportsOnlyClassicDc0dDevices() {
        bluetoothOn()
        val app = RuntimeEnvironment.getApplication()
        val scanner = ScannerDevice("DC:0D:30:00:05:01", "SPP Scanner").apply { appearOverSpp() }
        val headset = ScannerDevice("00:1A:7D:00:05:02", "Headset").apply { appearOverSpp() }
        // A BLE-only peripheral with a scanner's address prefix, found by the classic discovery.
        val leOnly = app.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice("DC:0D:30:00:05:03")
        shadowOf(leOnly).setType(BluetoothDevice.DEVICE_TYPE_LE)
        onBackground {
            // UNDISPATCHED makes each collector subscribe before startDiscovery runs, so no log
            // line or device event emitted during discovery is missed.
            val otherPrefix = async(start = CoroutineStart.UNDISPATCHED) {
                // A classic device outside the scanner's address prefix shows up only in the log.
                ScannerSdk.logMessages.first { it.contains("unsupported address prefix id=${headset.address}") }
            }
            val leIgnored = async(start = CoroutineStart.UNDISPATCHED) { ScannerSdk.logMessages.first { it.contains("ignored LE-only") } }
            val found = async(start = CoroutineStart.UNDISPATCHED) { ScannerSdk.deviceEvents.first() }
            ScannerSdk.startDiscovery(TransportType.SPP_CLASSIC)
            // The simulated scanner announces only itself, so the ACTION_FOUND for the LE-only
            // device is sent by hand.
            app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, leOnly))
            otherPrefix.await()
            leIgnored.await()
            // The first device event is the classic scanner, not the headset or the LE-only
            // device.
            assertEquals(scanner.address, found.await().deviceId)
            assertEquals(TransportType.SPP_CLASSIC, found.await().transportType)
        }
        ScannerSdk.stopDiscovery()
    }

    @Test
    fun connectCommandBarcodeAndPeerClose() {
        bluetoothOn()
        val device = ScannerDevice("DC:0D:30:00:05:11", "SPP Scanner").apply { appearOverSpp() }
        // READY comes from nativeOnSppReadyForConnection once the RFCOMM socket is open; a command
        // needs its frame written to the socket and the reply read back. The peer's close is an
        // end of stream, reported with platform error 0 (none).
        val failure = sessionUntilLinkDrop(device, TransportType.SPP_CLASSIC, "SPP-7")
        // Only the kind of issue is checked here; connecting, the command and the barcode are
        // driven by sessionUntilLinkDrop.
        assertEquals(TransportIssue.PLATFORM_ERROR, failure.issue)
    }
}
