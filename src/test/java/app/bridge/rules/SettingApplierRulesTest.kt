/*
 * Checks how writeCapabilityValue turns each value kind and value into the bytes stored under
 * device_charset on one connected session, and which inputs it refuses. A plugin connects over BLE
 * to a simulated scanner. Each case writes through settingApplier and then reads the entry back
 * from the same session, so a refused write leaves the earlier bytes in place.
 */
package app.bridge.rules

import app.ble.bluetoothOn
import app.ble.onBackground
import app.bridge.BridgeException
import app.bridge.ScannerBridgePlugin
import app.bridge.settingApplier
import device.ScannerDevice
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How writeCapabilityValue turns each value kind into the bytes the device stores. */
@RunWith(RobolectricTestRunner::class)
class SettingApplierRulesTest {
    @Test
    fun valueKindsBecomeTheWrittenBytes() {
        bluetoothOn()
        val device = ScannerDevice("DC:0D:30:00:0B:07", "NT-91 Scanner")
        device.appearOverBle()
        val plugin = ScannerBridgePlugin()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), DartExecutor()))
        val connect = mapOf("deviceId" to device.address, "modelId" to "NT-91", "transportType" to "bleGatt")
        onBackground { plugin.connectDevice(MethodCall("connectDevice", connect)) }
        val session = plugin.requireActiveSession()

        /** The bytes read back after the write, or the code of the error it threw. */
        fun write(kind: String, value: Any?, persist: Any? = null): String =
            try {
                onBackground {
                    val arguments = mapOf("entryKey" to "device_charset", "valueKind" to kind, "value" to value, "persist" to persist)
                    settingApplier(plugin, MethodCall("writeCapabilityValue", arguments), 5)
                    // Reads the entry back from the device, so the result shows the stored bytes
                    // as comma-joined signed values.
                    session.readCapabilityValue("device_charset").bytes.joinToString(",")
                }
            } catch (e: BridgeException) {
                // A refused write surfaces as a BridgeException, and its code, such as
                // invalidArgument, becomes the result.
                e.code
            } catch (e: IllegalArgumentException) {
                "empty"
            }

        // Worked numbers: uint8 300 keeps the low byte, 300 - 256 = 44. uint16 300 is big-endian
        // 1,44 (256 + 44), and 2.9 truncates to 2. An enum string with 0x or 0X parses as hex, and
        // an odd digit count leaves the last digit as its own byte: ABC gives 0xAB (-85 signed),
        // then 0x0C (12). Without the prefix the characters are written, A and B as 65,66. A list
        // keeps each element's low byte, so 258 becomes 2.
        val cases = listOf(
            Triple("boolean", true, "1"),
            Triple("boolean", "false", "0"),
            Triple("boolean", "TRUE", "invalidArgument"),
            Triple("boolean", 1, "invalidArgument"),
            Triple("bytesAscii", 12, "49,50"),
            Triple("bytesAscii", null, "invalidArgument"),
            Triple("uint8", 300, "44"),
            Triple("uint16", 300, "1,44"),
            Triple("uint16", 2.9, "0,2"),
            Triple("uint8", false, "0"),
            Triple("enum", "0x0A1f", "10,31"),
            Triple("enum", "0XABC", "-85,12"),
            Triple("enum", "AB", "65,66"),
            Triple("enum", listOf(1, 258), "1,2"),
            // An absent value becomes no bytes, which the write refuses for anything but an action.
            Triple("enum", null, "empty"),
            Triple("Boolean", true, "invalidArgument"),
        )
        // The message names the kind and value, so a failing case can be found. boolean takes true
        // or the exact string false but refuses TRUE and 1, and kind names are case-sensitive.
        for ((kind, value, expected) in cases) assertEquals("$kind $value", expected, write(kind, value))
        // persist takes a boolean or its exact string form; yes and 1 are refused.
        assertEquals("3", write("uint8", 3, persist = "false"))
        assertEquals("invalidArgument", write("uint8", 4, persist = "yes"))
        assertEquals("invalidArgument", write("uint8", 5, persist = 1))
        // A refused persist flag sends nothing.
        assertEquals("3", onBackground { session.readCapabilityValue("device_charset").bytes.joinToString(",") })
        onBackground { plugin.disconnectSession(device.address) }
    }
}
