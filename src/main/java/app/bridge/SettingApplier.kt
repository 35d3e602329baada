/*
 * Applies one setting to the active session, chosen by an integer method code. Codes 0 and 1 apply
 * a data rule, 2 and 4 switch the ack beep and vibration, and 3 sets the Bluetooth name, each
 * through runSessionCall with the operation's name. Any other code writes a raw capability value:
 * it parses the kind name, turns the "value" argument into a CapabilityValue for that kind, reads
 * an optional persist flag and writes the result under entryKey. Unknown kinds and malformed
 * arguments throw BridgeException with the code "invalidArgument".
 */
package app.bridge

import com.weltetra.scannersdk.model.CapabilityValue
import com.weltetra.scannersdk.model.CapabilityValueKind
import io.flutter.plugin.common.MethodCall

suspend fun settingApplier(plugin: ScannerBridgePlugin, call: MethodCall, method: Int): Any? = when (method) {
    // Codes 0 and 1 share this branch, so both apply the data rule in the same way.
    0, 1 -> {
        val activeSession = plugin.requireActiveSession()
        val dataRule = dataRuleArgument(call)
        activeSession.runSessionCall("applyDataRule") { activeSession.applyDataRule(dataRule) }
    }
    2 -> {
        val activeSession = plugin.requireActiveSession()
        val enabled = enabledArgument(call)
        activeSession.runSessionCall("setAckBeepEnabled") { activeSession.setAckBeepEnabled(enabled) }
    }
    3 -> {
        val activeSession = plugin.requireActiveSession()
        val bluetoothName = requireStringArgument(call, "name")
        activeSession.runSessionCall("setBluetoothName") { activeSession.setBluetoothName(bluetoothName) }
    }
    4 -> {
        val activeSession = plugin.requireActiveSession()
        val enabled = enabledArgument(call)
        activeSession.runSessionCall("setVibrationEnabled") { activeSession.setVibrationEnabled(enabled) }
    }
    else -> {
        // The session is fetched before any argument is parsed, so a missing session fails before
        // an argument error can be reported.
        val activeSession = plugin.requireActiveSession()
        val entryKey = requireStringArgument(call, "entryKey")
        val valueKindName = requireStringArgument(call, "valueKind")
        // Matching is exact and case-sensitive, so "Boolean" or "UINT8" is rejected.
        val valueKind: CapabilityValueKind = when (valueKindName) {
            "bytesAscii" -> CapabilityValueKind.BYTES_ASCII
            "boolean" -> CapabilityValueKind.BOOLEAN
            "uint8" -> CapabilityValueKind.UINT8
            "uint16" -> CapabilityValueKind.UINT16
            "action" -> CapabilityValueKind.ACTION
            "enum" -> CapabilityValueKind.ENUM
            "template" -> CapabilityValueKind.TEMPLATE
            "object" -> CapabilityValueKind.OBJECT
            "complex" -> CapabilityValueKind.COMPLEX
            "custom" -> CapabilityValueKind.CUSTOM
            "unknown" -> CapabilityValueKind.UNKNOWN
            else -> throw BridgeException("invalidArgument", "Unsupported setting value kind: $valueKindName")
        }
        val argument = call.argument<Any?>("value")
        val capabilityValue: CapabilityValue = when (valueKind) {
            CapabilityValueKind.BOOLEAN -> {
                // Only a real Boolean or the exact strings "true" and "false" pass, because
                // toBooleanStrictOrNull rejects "TRUE", "1" and "yes".
                val booleanValue = when (argument) {
                    null -> throw BridgeException("invalidArgument", "setting value must be a boolean.")
                    is Boolean -> argument
                    is String -> argument.toBooleanStrictOrNull()
                        ?: throw BridgeException("invalidArgument", "setting value must be a boolean.")
                    else -> throw BridgeException("invalidArgument", "setting value must be a boolean.")
                }
                CapabilityValue.fromBoolean(booleanValue)
            }
            CapabilityValueKind.BYTES_ASCII -> {
                // A non-string value such as 42 is sent as its text "42".
                val text = when (argument) {
                    null -> throw BridgeException("invalidArgument", "setting value is required.")
                    is String -> argument
                    else -> argument.toString()
                }
                CapabilityValue.fromAsciiText(text)
            }
            else -> {
                // A uint16 number is sent as two bytes, high byte first, so 300 becomes 1, 44; other
                // kinds keep only the low 8 bits, so 300 becomes 44. A Double is truncated first, so
                // 2.9 gives 2.
                fun numberBytes(number: Int): ByteArray =
                    if (valueKind == CapabilityValueKind.UINT16) byteArrayOf((number shr 8).toByte(), number.toByte())
                    else byteArrayOf(number.toByte())
                // Every kind other than boolean and bytesAscii lands here, including action, enum
                // and unknown.
                val bytes = when (argument) {
                    // A missing value becomes an empty byte array rather than an error.
                    null -> ByteArray(0)
                    is Boolean -> byteArrayOf(if (argument) 1.toByte() else 0.toByte())
                    is Int -> numberBytes(argument)
                    is Long -> numberBytes(argument.toInt())
                    is Double -> numberBytes(argument.toInt())
                    is String -> {
                        // A "0x" prefix means the rest is hex, two digits per byte.
                        if (argument.regionMatches(0, "0x", 0, 2, ignoreCase = true)) {
                            // The digits are read in pairs, so "0x01FF" gives bytes 0x01, 0xFF and
                            // "0xABC" gives 0xAB, 0x0C. A non-hex character makes toInt throw
                            // NumberFormatException.
                            argument.drop(2).chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                        } else {
                            // Text without the prefix is sent as its raw US-ASCII bytes, so "12"
                            // becomes 0x31, 0x32 and not the number 12.
                            argument.toByteArray(Charsets.US_ASCII)
                        }
                    }
                    is List<*> -> argument.map { (it as Number).toByte() }.toByteArray()
                    else -> argument.toString().toByteArray(Charsets.US_ASCII)
                }
                CapabilityValue.fromBytes(valueKind, bytes)
            }
        }
        val persistArgument = call.argument<Any?>("persist")
        // A missing persist flag means true. A string flag follows the same strict "true"/"false"
        // rule as boolean values.
        val persist = when (persistArgument) {
            null -> true
            is Boolean -> persistArgument
            is String -> persistArgument.toBooleanStrictOrNull()
                ?: throw BridgeException("invalidArgument", "persist must be a boolean.")
            else -> throw BridgeException("invalidArgument", "persist must be a boolean.")
        }
        // This call is the last expression of the branch, so the result of writeCapabilityValue is
        // what the function returns.
        activeSession.writeCapabilityValue(entryKey, capabilityValue, persist)
    }
}
