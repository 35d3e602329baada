/*
 * Calls the bridge's mapping helpers directly with hand-built MethodCalls and throwables, with no
 * channel or device in between. call wraps argument pairs in a MethodCall whose name is not read.
 * code turns a BridgeException from a reader into its code string, so accepted and rejected forms
 * sit in one table. The last test feeds log text through the plugin and reads both its Dart sink
 * and its telemetry, so the same redacted text must reach each.
 */
package app.bridge.rules

import app.bridge.BridgeException
import app.bridge.EventSubscription
import app.bridge.ScannerBridgePlugin
import app.bridge.bridgeErrorCode
import app.bridge.dataRuleArgument
import app.bridge.enabledArgument
import app.bridge.errorDetailsMap
import app.bridge.parseErrorCode
import app.bridge.supportMap
import app.bridge.terminatorBytesArgument
import com.weltetra.scannersdk.ScannerException
import com.weltetra.scannersdk.model.DataRule
import com.weltetra.scannersdk.model.DeviceCapabilitySummary
import com.weltetra.scannersdk.model.DeviceSupportStatus
import com.weltetra.scannersdk.model.SessionOperationSupport
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** The bridge's error mapping, argument readers, operation support and debug redaction (plain JVM). */
class BridgeMapperRulesTest {
    /**
     * mapOf keeps a pair whose value is null, so an argument that is present but null can be
     * tested.
     */
    private fun call(vararg arguments: Pair<String, Any?>) = MethodCall("m", mapOf(*arguments))

    /** The bridge code a reader throws, or "ok". */
    private fun code(block: () -> Any?): String =
        try {
            // Any other exception escapes and fails the test.
            block()
            "ok"
        } catch (e: BridgeException) {
            e.code
        }

    @Test
    fun errorCodesFollowTheThrowableAndOperation() {
        // Code 5 maps by operation: connectTimeout for connect, sessionInitFailed for
        // initializeSession and writeTimeout for getBatteryInfo. The message of a plain
        // IllegalStateException is parsed for error=N, while a RuntimeException with the same text
        // stays nativeError.
        val cases = listOf(
            Triple("read", BridgeException("deviceNotReady", "x"), "deviceNotReady"),
            Triple("read", ScannerException("read", 1, null), "invalidArgument"),
            Triple("read", ScannerException("read", 3, null), "operationUnsupported"),
            Triple("connect", ScannerException("connect", 5, null), "connectTimeout"),
            Triple("initializeSession", ScannerException("init", 5, null), "sessionInitFailed"),
            Triple("getBatteryInfo", ScannerException("battery", 5, null), "writeTimeout"),
            Triple("read", ScannerException("read", 7, null), "transportWriteFailed"),
            Triple("read", ScannerException("read", 12, null), "deviceNotReady"),
            // A ScannerException is an IllegalStateException whose message holds "error=9": its own
            // branch must win, giving nativeError rather than "9".
            Triple("read", ScannerException("read", 9, null), "nativeError"),
            Triple("read", IllegalArgumentException("bad"), "invalidArgument"),
            Triple("read", IllegalStateException("write failed error=7"), "transportWriteFailed"),
            Triple("read", IllegalStateException("closed"), "invalidState"),
            Triple("read", RuntimeException("error=7"), "nativeError"),
        )
        for ((operation, error, expected) in cases) {
            // The assertion message names the operation and the throwable of the failing case.
            assertEquals("$operation $error", expected, bridgeErrorCode(operation, error))
        }

        // The first "error=N" counts, with its sign; blank, non-numeric and out-of-range give null.
        val messages = mapOf(
            null to null, " " to null, "error=x" to null, "error=99999999999" to null,
            "a error=-1 b error=5" to -1, "code error=12." to 12,
        )
        for ((message, expected) in messages) assertEquals("$message", expected, parseErrorCode(message))

        // The parsed 6 fills the SDK code and gives the name transportOpenFailed, while the bridge
        // code stays nativeError. Code 13 has no name, so that entry is null.
        val details = errorDetailsMap("read", IllegalStateException("open failed error=6"))
        assertEquals(listOf("nativeError", 6, "transportOpenFailed"),
            listOf(details["nativeBridgeErrorCode"], details["nativeSdkErrorCode"], details["nativeSdkErrorName"]))
        assertEquals(null, errorDetailsMap("read", ScannerException("read", 13, null))["nativeSdkErrorName"])
    }

    @Test
    fun argumentReadersAcceptOnlyTheirForms() {
        // Only a Boolean or the exact lowercase strings true and false are read. TRUE, 1 as text
        // or as a number, and null are rejected.
        assertEquals(true, enabledArgument(call("enabled" to true)))
        assertEquals(false, enabledArgument(call("enabled" to "false")))
        for (bad in listOf("TRUE", "1", 1, null)) {
            assertEquals("$bad", "invalidArgument", code { enabledArgument(call("enabled" to bad)) })
        }

        // ByteArray, IntArray and number lists are accepted, and each number keeps its low byte,
        // so 255 becomes -1 and 256L becomes 0.
        assertArrayEquals(byteArrayOf(13, 10), terminatorBytesArgument(call("terminatorBytes" to byteArrayOf(13, 10))))
        assertArrayEquals(byteArrayOf(13, 10), terminatorBytesArgument(call("terminatorBytes" to intArrayOf(13, 10))))
        assertArrayEquals(byteArrayOf(-1, 0), terminatorBytesArgument(call("terminatorBytes" to listOf(255, 256L))))
        // A string, even one of a single character, is rejected, and so is a missing key.
        assertEquals("invalidArgument", code { terminatorBytesArgument(call("terminatorBytes" to "\r")) })
        assertEquals("invalidArgument", code { terminatorBytesArgument(call()) })

        // Rule keys are snake_case in upper or lower case. Numbers arrive as an Int, a numeric
        // String, a Double that is truncated (2.9 gives 2) or a Long. A text value becomes its
        // bytes (AB gives 65, 66), a list becomes its bytes, and a null secondary value becomes an
        // empty array.
        val rules = listOf(
            call("ruleKey" to "HIDE_END", "value" to 3) to DataRule.hideEnd(3),
            call("ruleKey" to "hide_start", "value" to "7") to DataRule.hideStart(7),
            call("ruleKey" to "hide_middle", "value" to 2.9, "secondaryValue" to 4L) to DataRule.hideMiddle(2, 4),
            call("ruleKey" to "prefix", "value" to "AB") to DataRule.prefix(byteArrayOf(65, 66)),
            call("ruleKey" to "suffix", "value" to listOf(13, 10)) to DataRule.suffix(byteArrayOf(13, 10)),
            call("ruleKey" to "replace", "value" to "a", "secondaryValue" to null) to DataRule.replace(byteArrayOf(97), ByteArray(0)),
        )
        for ((arguments, expected) in rules) assertEquals("${arguments.arguments}", expected, dataRuleArgument(arguments))
        // The camelCase key is unknown and answers operationUnsupported, while a missing ruleKey
        // is invalidArgument.
        assertEquals("operationUnsupported", code { dataRuleArgument(call("ruleKey" to "hideEnd", "value" to 3)) })
        assertEquals("invalidArgument", code { dataRuleArgument(call("value" to 3)) })
    }

    @Test
    fun supportMapFollowsItsOwnFlag() {
        // The first fourteen keys have flags, while the three raw command keys and unknownKey are
        // supported in none of the three cases below.
        val keys = listOf(
            "initializeSession", "getBatteryInfo", "refreshInfo", "setVibrationEnabled", "setAckBeepEnabled",
            "triggerScan", "setTimestamp", "getStorageMetrics", "executeDataRuleCommand", "applyDataRule",
            "executeCapabilityAction", "setBluetoothName", "readCapabilityValue", "writeCapabilityValue",
            "executeTextCommand", "executeMasterCommand", "executeModuleParameterCommand", "unknownKey",
        )
        // Lists, in keys order, the keys whose supportMap entry says supported.
        fun supported(support: SessionOperationSupport, summary: DeviceCapabilitySummary): String =
            keys.filter { support.supportMap(it, summary)["supported"] == true }.joinToString(" ")
        // Neighbouring flags differ and the second set is the first negated, so a key read from the
        // wrong flag shows in one of the two. Data rules need the session flag and the summary both.
        assertEquals(
            "getBatteryInfo refreshInfo setAckBeepEnabled setTimestamp getStorageMetrics executeCapabilityAction " +
                "setBluetoothName writeCapabilityValue",
            supported(
                SessionOperationSupport(true, false, true, true, false, true, false),
                DeviceCapabilitySummary("m", "m", true, true, false, true, false, true, DeviceSupportStatus.CODE_ONLY),
            ),
        )
        // setTimestamp and getStorageMetrics are supported under both sets.
        assertEquals(
            "initializeSession setVibrationEnabled triggerScan setTimestamp getStorageMetrics readCapabilityValue",
            supported(
                SessionOperationSupport(false, true, false, false, true, false, true),
                DeviceCapabilitySummary("m", "m", false, false, true, false, true, false, DeviceSupportStatus.CODE_ONLY),
            ),
        )
        val summary = DeviceCapabilitySummary("m", "m", true, true, true, true, true, true, DeviceSupportStatus.CODE_ONLY)
        val support = SessionOperationSupport(true, true, true, true, true, true, true)
        assertEquals(keys.take(14).joinToString(" "), supported(support, summary))
        // A supported key carries no reasonCode. The raw command keys give
        // operationKeyMappingPending even with every flag set.
        assertEquals(null, support.supportMap("triggerScan", summary)["reasonCode"])
        assertEquals("operationKeyMappingPending", support.supportMap("executeTextCommand", summary)["reasonCode"])
    }

    @Test
    fun debugMessagesReachDartAndTelemetryRedacted() {
        val plugin = ScannerBridgePlugin()
        val heard = mutableListOf<Any?>()
        // The test installs its own sink on the debug subscription to capture the message of each
        // event.
        plugin.debugEvents = EventSubscription(FlutterPlugin.FlutterPluginBinding(null, DartExecutor()), "debug")
        plugin.debugEvents.activeSink = EventChannel.EventSink { event -> heard.add((event as Map<*, *>)["message"]) }
        // Values of the hex, payload, scan and rawBytes keys are redacted whatever their case, and
        // spaces around = are dropped, while scanner and subscan are left alone. Three hex byte
        // pairs split by colons, spaces, dashes or dots are redacted, while two pairs stay.
        val cases = mapOf(
            "write HEX = 0A0B, payload=abc; scan=XYZ rawBytes=1" to "write HEX=<redacted>, payload=<redacted>; scan=<redacted> rawBytes=<redacted>",
            "scanner=ok subscan=1 notes=keep" to "scanner=ok subscan=1 notes=keep",
            "got 0a:1b:2c and 0A 1B 2C-3d.4E" to "got <redacted-hex> and <redacted-hex>",
            "short 0a:1b stays" to "short 0a:1b stays",
        )
        for ((message, expected) in cases) {
            // handleLogMessage is a suspend function, so it runs inside runBlocking.
            runBlocking { plugin.handleLogMessage(message) }
            assertEquals(message, expected, heard.last())
            assertEquals(message, expected, plugin.telemetry.events().last().message)
        }
    }
}
