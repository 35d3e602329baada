/*
 * Translates between the Flutter method channel and the scanner SDK, and holds no state of its
 * own. SDK enums and models become string-keyed maps and camelCase strings for the Dart side.
 * Loosely typed MethodCall arguments are read back into Kotlin values and SDK types. Failures are
 * named through bridgeErrorCode, which uses parseErrorCode to pull a numeric SDK code out of plain
 * exception messages. Argument readers throw BridgeException with a ready-made code, so that code
 * passes straight through bridgeErrorCode to the caller.
 */
@file:JvmName("BridgeMappers")

package app.bridge

import app.scanner.session.ScannerSdk
import com.weltetra.scannersdk.ScannerException
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.model.BatteryInfo
import com.weltetra.scannersdk.model.CapabilityDomain
import com.weltetra.scannersdk.model.CapabilityEntry
import com.weltetra.scannersdk.model.CapabilityLabel
import com.weltetra.scannersdk.model.CapabilityLabelKind
import com.weltetra.scannersdk.model.CapabilityValueKind
import com.weltetra.scannersdk.model.CommandResponse
import com.weltetra.scannersdk.model.DataRule
import com.weltetra.scannersdk.model.DeviceCapabilitySummary
import com.weltetra.scannersdk.model.DiscoveredDevice
import com.weltetra.scannersdk.model.ScanTextCharset
import com.weltetra.scannersdk.model.ScannerInfo
import com.weltetra.scannersdk.model.SessionFailure
import com.weltetra.scannersdk.model.SessionOperationSupport
import com.weltetra.scannersdk.model.SettingCodeSymbology
import io.flutter.plugin.common.MethodCall
import java.nio.charset.StandardCharsets
import java.util.Locale

/**
 * Gives the wire spelling for each charset, and scanTextCharsetArgument maps the same strings
 * back, so the two must stay in step: ISO_8859_1 goes out as "iso88591" and comes back as
 * ISO_8859_1.
 */
fun scanTextCharsetName(scanTextCharset: ScanTextCharset): String {
    return when (scanTextCharset) {
        ScanTextCharset.UTF_8 -> "utf8"
        ScanTextCharset.GBK -> "gbk"
        ScanTextCharset.US_ASCII -> "usAscii"
        ScanTextCharset.ISO_8859_1 -> "iso88591"
    }
}

/**
 * The when has no else branch, so a new constant in the SDK enum makes this fail to compile
 * instead of falling through to some default name.
 */
fun symbologyName(symbology: SettingCodeSymbology): String {
    return when (symbology) {
        SettingCodeSymbology.QR_CODE -> "qrCode"
        SettingCodeSymbology.CODE128 -> "code128"
        SettingCodeSymbology.DATA_MATRIX -> "dataMatrix"
        SettingCodeSymbology.PDF417 -> "pdf417"
        SettingCodeSymbology.UNKNOWN -> "unknown"
    }
}

/**
 * Names here are camelCase, while capabilityEntryMap sends its other enum fields as lowercased
 * constant names, so BYTES_ASCII goes out as "bytesAscii" and not "bytes_ascii".
 */
fun capabilityValueKindName(valueKind: CapabilityValueKind): String {
    return when (valueKind) {
        CapabilityValueKind.ACTION -> "action"
        CapabilityValueKind.BOOLEAN -> "boolean"
        CapabilityValueKind.ENUM -> "enum"
        CapabilityValueKind.UINT8 -> "uint8"
        CapabilityValueKind.UINT16 -> "uint16"
        CapabilityValueKind.BYTES_ASCII -> "bytesAscii"
        CapabilityValueKind.OBJECT -> "object"
        CapabilityValueKind.COMPLEX -> "complex"
        CapabilityValueKind.CUSTOM -> "custom"
        CapabilityValueKind.TEMPLATE -> "template"
        CapabilityValueKind.UNKNOWN -> "unknown"
    }
}

/**
 * resolvedDisplayName comes from ScannerSdk.localizeName with the caller's locale, passing
 * displayName as the fallback argument, and the raw displayName and localizationKey are sent as
 * well. The kind strings are read back by capabilityLabelKind: "enumValue" is lowercased to
 * "enumvalue" there and becomes ENUM_VALUE.
 */
fun capabilityLabelMap(
    label: CapabilityLabel,
    locale: Locale,
): Map<String, Any?> {
    return mapOf(
        "kind" to when (label.kind) {
            CapabilityLabelKind.DOMAIN -> "domain"
            CapabilityLabelKind.FAMILY -> "family"
            CapabilityLabelKind.SECTION -> "section"
            CapabilityLabelKind.GROUP -> "group"
            CapabilityLabelKind.SETTING -> "setting"
            CapabilityLabelKind.ACTION -> "action"
            CapabilityLabelKind.ENUM_VALUE -> "enumValue"
        },
        "key" to label.key,
        "ownerKey" to label.ownerKey,
        "displayName" to label.displayName,
        "resolvedDisplayName" to ScannerSdk.localizeName(
            label.localizationKey,
            label.displayName,
            locale,
        ),
        "localizationKey" to label.localizationKey,
        "rank" to label.rank,
    )
}

/**
 * Combines per-session flags on the receiver with device-level flags from the summary. For
 * example, "applyDataRule" is supported only when both supportsApplyDataRule and
 * summary.supportsDataRules are true. "setTimestamp" and "getStorageMetrics" are reported
 * supported whatever the flags say, and any key not listed is reported unsupported.
 */
fun SessionOperationSupport.supportMap(
    operationKey: String,
    summary: DeviceCapabilitySummary,
): Map<String, Any?> {
    val supported = when (operationKey) {
        "initializeSession" -> supportsInitializeSession
        "getBatteryInfo" -> supportsGetBatteryInfo
        "refreshInfo" -> supportsRefreshInfo
        "setVibrationEnabled" -> supportsSetVibrationEnabled
        "setAckBeepEnabled" -> supportsSetAckBeepEnabled
        "triggerScan" -> supportsTriggerScan
        "setTimestamp", "getStorageMetrics" -> true
        "executeDataRuleCommand", "applyDataRule" ->
            supportsApplyDataRule && summary.supportsDataRules

        "executeCapabilityAction", "setBluetoothName" ->
            summary.supportsDeviceCommands

        "readCapabilityValue" -> summary.supportsSettingsRead

        "writeCapabilityValue" -> summary.supportsSettingsWrite

        "executeTextCommand", "executeMasterCommand", "executeModuleParameterCommand" -> false
        else -> false
    }
    // reasonCode is null exactly when supported is true, and minimumFirmware is null in every
    // case.
    return mapOf(
        "operationKey" to operationKey,
        "supported" to supported,
        "reasonCode" to if (supported) null else "operationKeyMappingPending",
        "minimumFirmware" to null,
    )
}

/**
 * Any throwable that is not a ScannerException yields null, so no operation or SDK code reaches
 * Dart for it.
 */
fun scannerErrorDetails(error: Throwable): Any? {
    val scannerException = error as? ScannerException ?: return null
    return mapOf(
        "operation" to scannerException.operation,
        "errorCode" to scannerException.errorCode,
    )
}

/**
 * Passes its arguments unchanged to bridgeErrorCode, so both functions give the same code for the
 * same input.
 */
fun scannerErrorCode(
    operation: String,
    error: Throwable,
): String {
    return bridgeErrorCode(
        operation = operation,
        error = error,
    )
}

fun bridgeErrorCode(
    operation: String,
    error: Throwable,
): String {
    // BridgeException is checked first so its own code passes through unchanged. For
    // IllegalStateException a message carrying "error=7" gets the name that code 7 gets from a
    // ScannerException (transportWriteFailed), and anything else yields "invalidState".
    return when (error) {
        is BridgeException -> error.code
        is ScannerException -> when (error.errorCode) {
            // Only codes 1, 3, 5, 7 and 12 get their own bridge name. Every other SDK code,
            // including those that nativeSdkErrorName does name, collapses to "nativeError". The
            // IllegalStateException branch builds a ScannerException and calls back in, and that
            // call lands in this branch, so the recursion is one level deep.
            1 -> "invalidArgument"
            3 -> "operationUnsupported"
            // A timeout is named by the operation that hit it: during "connect" it becomes
            // "connectTimeout", during "initializeSession" it becomes "sessionInitFailed", and
            // during any other operation it becomes "writeTimeout".
            5 -> when (operation) {
                "connect" -> "connectTimeout"
                "initializeSession" -> "sessionInitFailed"
                else -> "writeTimeout"
            }

            7 -> "transportWriteFailed"
            12 -> "deviceNotReady"
            else -> "nativeError"
        }

        is IllegalArgumentException -> "invalidArgument"
        is IllegalStateException -> parseErrorCode(error.message)
            ?.let { bridgeErrorCode(operation, ScannerException(operation, it, error.message)) } ?: "invalidState"
        else -> "nativeError"
    }
}

fun errorDetailsMap(
    operation: String,
    error: Throwable,
): Map<String, Any?> {
    // A ScannerException gives its own code, and any other throwable has its message parsed, so
    // the value may be null. For example, IllegalStateException("failed error=7") yields bridge
    // code "transportWriteFailed", SDK code 7 and SDK name "transportWriteFailed". The class name
    // falls back to the qualified name when simpleName is null.
    val nativeErrorCode = when (error) {
        is ScannerException -> error.errorCode
        else -> parseErrorCode(error.message)
    }
    return mapOf(
        "nativeBridgeErrorCode" to bridgeErrorCode(operation = operation, error = error),
        "nativeSdkErrorCode" to nativeErrorCode,
        "nativeSdkErrorName" to nativeSdkErrorName(nativeErrorCode),
        "nativeThrowableClass" to (error::class.simpleName ?: error::class.qualifiedName),
    )
}

fun capabilityEntryMap(entry: CapabilityEntry): Map<String, Any?> {
    // kind, source, availability and riskLevel are sent as their lowercased enum constant names,
    // and each option is reduced to a map holding only its value.
    return mapOf(
        "entryKey" to entry.entryKey,
        "kind" to entry.kind.name.lowercase(),
        "domainKey" to entry.domainKey,
        "groupKey" to entry.groupKey,
        "familyKey" to entry.familyKey,
        "sectionKey" to entry.sectionKey,
        "semanticKey" to entry.semanticKey,
        "defaultValue" to entry.defaultValue,
        "notes" to entry.notes,
        "source" to entry.source.name.lowercase(),
        "transportScopes" to entry.transportScopes,
        "availability" to entry.availability.name.lowercase(),
        "routePriority" to entry.routePriority,
        "visibleByDefault" to entry.visibleByDefault,
        "supportsRead" to entry.supportsRead,
        "supportsWrite" to entry.supportsWrite,
        "supportsExecute" to entry.supportsExecute,
        "requiresValue" to entry.requiresValue,
        "valueKind" to capabilityValueKindName(entry.valueKind),
        "riskLevel" to entry.riskLevel.name.lowercase(),
        "valueHint" to entry.valueHint,
        "options" to entry.options.map { option -> mapOf("value" to option.value) },
    )
}

fun capabilityDomainMap(domain: CapabilityDomain): Map<String, Any?> {
    // Unlike capabilityLabelMap, this resolves the name with Locale.getDefault(), so the result
    // follows the JVM default locale and not a locale chosen by the caller.
    return mapOf(
        "key" to domain.key,
        "displayName" to domain.displayName,
        "localizationKey" to domain.localizationKey,
        "resolvedDisplayName" to ScannerSdk.localizeName(
            domain.localizationKey,
            domain.displayName,
            Locale.getDefault(),
        ),
        "sortOrder" to domain.sortOrder,
        "visibleByDefault" to domain.visibleByDefault,
    )
}

fun commandResponseMap(
    response: CommandResponse,
    operation: String,
    elapsedMs: Long,
): Map<String, Any?> {
    // commandId echoes the operation passed in and is not read from the response. errorCode and
    // confirmation both follow acknowledged. Bytes are masked with 0xff because Kotlin Byte is
    // signed, so a byte of -1 is sent as 255 and every value lies in 0 to 255.
    return mapOf(
        "commandId" to operation,
        "success" to response.acknowledged,
        "errorCode" to if (response.acknowledged) null else "writeRejected",
        "rawResponseHex" to response.rawHex,
        "textBytes" to response.textBytes.map { byte -> byte.toInt() and 0xff },
        "textBytesComplete" to response.textBytesComplete,
        "recordCount" to response.recordCount,
        "recordBytes" to response.recordBytes.map { record ->
            record.map { byte -> byte.toInt() and 0xff }
        },
        "recordsComplete" to response.recordsComplete,
        "elapsedMs" to elapsedMs,
        "confirmation" to if (response.acknowledged) "responseAck" else "failed",
    )
}

/**
 * Returns null for a null or blank message, for no match, and for digits that overflow Int. Only
 * the first match counts: "error=-1 then error=7" gives -1.
 */
fun parseErrorCode(message: String?): Int? {
    if (message.isNullOrBlank()) {
        return null
    }
    val pattern = Regex("error=(-?\\d+)")
    return pattern.find(message)
        ?.groupValues
        ?.getOrNull(1)
        ?.toIntOrNull()
}

/**
 * Names the numeric SDK codes for errorDetailsMap. Any code outside the listed set, and null,
 * gives null.
 */
private fun nativeSdkErrorName(errorCode: Int?): String? {
    return when (errorCode) {
        -1 -> "internalError"
        1 -> "invalidArgument"
        2 -> "notInitialized"
        3 -> "notSupported"
        4 -> "busy"
        5 -> "timeout"
        6 -> "transportOpenFailed"
        7 -> "transportWriteFailed"
        8 -> "discoveryFailed"
        9 -> "connectFailed"
        10 -> "disconnectFailed"
        11 -> "protocolError"
        12 -> "deviceNotReady"
        else -> null
    }
}

fun optionalStringArgument(
    call: MethodCall,
    key: String,
): String? {
    // A blank value counts as missing, so "  " returns null just like an absent key.
    val value: String? = call.argument(key)
    if (value != null && !value.isBlank()) {
        return value
    }
    return null
}

fun requireStringArgument(
    call: MethodCall,
    key: String,
): String {
    // Only a missing or null value throws, so a blank string such as "" is returned unchanged,
    // unlike optionalStringArgument.
    val value: String? = call.argument(key)
    return value ?: throw BridgeException("invalidArgument", "$key is required.")
}

fun argumentBytes(value: Any?): ByteArray {
    // Strings are encoded as US-ASCII, so non-ASCII characters become '?'. Each list element must
    // be a Number and is cut to its low 8 bits, so 255 becomes the byte -1, and any other element
    // type makes the cast throw. A null value gives an empty array, and any other type is encoded
    // from its toString.
    return when (value) {
        is String -> value.toByteArray(StandardCharsets.US_ASCII)
        is List<*> -> value.map { item -> (item as Number).toByte() }.toByteArray()
        null -> ByteArray(0)
        else -> value.toString().toByteArray(StandardCharsets.US_ASCII)
    }
}

fun argumentInt(value: Any?): Int {
    // Lenient by design: a Double is truncated toward zero (2.9 gives 2), and a Long is narrowed,
    // which wraps on overflow. An unparseable string, null or any other type gives 0, so a missing
    // argument reads as 0 instead of raising an error.
    return when (value) {
        is Int -> value
        is Long -> value.toInt()
        is Double -> value.toInt()
        is String -> value.toIntOrNull() ?: 0
        else -> 0
    }
}

fun stringKeyedMap(value: Any?): Map<String, Any?> {
    // Keys are turned into strings, so a null key becomes "null". When two keys give the same
    // string, associateBy keeps the last entry.
    if (value !is Map<*, *>) {
        return emptyMap()
    }
    return value.entries.associateBy({ it.key.toString() }, { it.value })
}

fun enabledArgument(call: MethodCall): Boolean {
    // A Boolean passes through as is. A string is accepted only as exactly "true" or "false",
    // because toBooleanStrictOrNull is case-sensitive, so "True" is rejected. A missing value or
    // any other type is reported as required.
    val value: Any? = call.argument("enabled")
    if (value is Boolean) {
        return value
    }
    if (value !is String) {
        throw BridgeException("invalidArgument", "enabled is required.")
    }
    return value.toBooleanStrictOrNull()
        ?: throw BridgeException("invalidArgument", "enabled must be a boolean.")
}

fun terminatorBytesArgument(call: MethodCall): ByteArray {
    val value: Any? = call.argument("terminatorBytes")
    // A ByteArray is returned as is, which is the form Flutter's standard codec gives to a
    // Uint8List. An IntArray or a list of numbers is cut to bytes, and null or any other type
    // throws invalidArgument.
    return when (value) {
        is ByteArray -> value
        is IntArray -> value.map { item -> item.toByte() }.toByteArray()
        is List<*> -> value.map { item -> (item as Number).toByte() }.toByteArray()
        else -> throw BridgeException("invalidArgument", "terminatorBytes must be a byte list.")
    }
}

fun capabilityLabelKind(value: String): CapabilityLabelKind {
    // Accepts both "enum_value" and "enumValue" style spellings.
    val normalized = value.trim().replace("_", "").lowercase()
    // After trimming and underscore removal the match ignores case, so " Enum_Value " maps to
    // ENUM_VALUE. Any unknown kind throws invalidArgument.
    return when (normalized) {
        "action" -> CapabilityLabelKind.ACTION
        "domain" -> CapabilityLabelKind.DOMAIN
        "family" -> CapabilityLabelKind.FAMILY
        "group" -> CapabilityLabelKind.GROUP
        "enumvalue" -> CapabilityLabelKind.ENUM_VALUE
        "section" -> CapabilityLabelKind.SECTION
        "setting" -> CapabilityLabelKind.SETTING
        else -> throw BridgeException("invalidArgument", "Unsupported capability label kind: $value")
    }
}

fun dataRuleArgument(call: MethodCall): DataRule {
    // ruleKey is lowercased, so "HIDE_END" matches "hide_end". Numeric rules read their values
    // through argumentInt, so a missing count becomes 0, and byte rules read through
    // argumentBytes, so a missing value becomes an empty array. An unknown rule throws
    // "operationUnsupported" and not "invalidArgument".
    val ruleKey = requireStringArgument(call, "ruleKey").lowercase()
    val value: Any? = call.argument("value")
    val secondaryValue: Any? = call.argument("secondaryValue")
    return when (ruleKey) {
        "hide_end" -> DataRule.hideEnd(argumentInt(value))
        "prefix" -> DataRule.prefix(argumentBytes(value))
        "suffix" -> DataRule.suffix(argumentBytes(value))
        "hide_middle" -> DataRule.hideMiddle(argumentInt(value), argumentInt(secondaryValue))
        "hide_start" -> DataRule.hideStart(argumentInt(value))
        "replace" -> DataRule.replace(argumentBytes(value), argumentBytes(secondaryValue))
        else -> throw BridgeException("operationUnsupported", "Unsupported data rule command: $ruleKey")
    }
}

fun timeoutMsArgument(call: MethodCall): Long {
    val value: Any? = call.argument("timeoutMs")
    // A missing value, or a value of any non-numeric type such as the string "5000", falls back to
    // 10000 ms. A Double is truncated, so 2500.9 gives 2500.
    return when (value) {
        is Int -> value.toLong()
        is Long -> value
        is Double -> value.toLong()
        else -> 10000L
    }
}

// Falls back to "selectedModelId" when the requested key is missing or blank.
fun modelIdArgument(
    call: MethodCall,
    key: String,
): String {
    // The error message names the requested key even though "selectedModelId" was checked too.
    return optionalStringArgument(call, key)
        ?: optionalStringArgument(call, "selectedModelId")
        ?: throw BridgeException("invalidArgument", "$key is required.")
}

fun scanTextCharsetArgument(call: MethodCall): ScanTextCharset {
    // The match is exact and case-sensitive, using the spellings that scanTextCharsetName
    // produces, so "UTF8" is rejected with invalidArgument.
    return when (requireStringArgument(call, "charset")) {
        "usAscii" -> ScanTextCharset.US_ASCII
        "gbk" -> ScanTextCharset.GBK
        "utf8" -> ScanTextCharset.UTF_8
        "iso88591" -> ScanTextCharset.ISO_8859_1
        else -> throw BridgeException("invalidArgument", "Unsupported scan text charset.")
    }
}

fun deviceIdArgument(call: MethodCall): String {
    // Goes through requireStringArgument, so a blank deviceId is accepted and only a missing one
    // throws.
    return requireStringArgument(call, "deviceId")
}

fun batteryInfoMap(
    info: BatteryInfo,
    deviceId: String,
): Map<String, Any?> {
    // level is taken from info.percent, and readAtMs is the bridge's clock when this map is built.
    return mapOf(
        "deviceId" to deviceId,
        "level" to info.percent,
        "readAtMs" to System.currentTimeMillis(),
    )
}

fun capabilitySummaryMap(
    summary: DeviceCapabilitySummary,
    deviceId: String,
): Map<String, Any?> {
    // One summary flag can feed several Dart flags: supportsDeviceCommands drives
    // supportsDeviceActions, supportsMasterCommands and supportsScannerMaster, and
    // supportsModuleCommands follows supportsSettingsWrite. Three flags are always false.
    // supportStatus is sent as the enum constant name.
    return mapOf(
        "deviceId" to deviceId,
        "capabilities" to mapOf(
            "supportsDeviceActions" to summary.supportsDeviceCommands,
            "supportsMasterCommands" to summary.supportsDeviceCommands,
            "supportsNativeModuleCommands" to false,
            "supportsModuleCommandBridge" to false,
            "supportsModuleCommands" to summary.supportsSettingsWrite,
            "supportsScannerMaster" to summary.supportsDeviceCommands,
            "supportsModulePassthrough" to false,
            "supportsSettingsRead" to summary.supportsSettingsRead,
            "supportsSettingsWrite" to summary.supportsSettingsWrite,
            "supportsDataRules" to summary.supportsDataRules,
        ),
        "supportStatus" to summary.supportStatus.name,
        "resolvedAtMs" to System.currentTimeMillis(),
    )
}

fun discoveredDeviceMap(device: DiscoveredDevice): Map<String, Any?> {
    // displayName comes from device.name. transportType is sent as the enum constant name, for
    // example "BLE_GATT", which the transportType function accepts back.
    return mapOf(
        "deviceId" to device.deviceId,
        "displayName" to device.name,
        "advertisementName" to device.advertisementName,
        "serviceUuids" to device.serviceUuids,
        "manufacturerData" to device.manufacturerData,
        "serviceData" to device.serviceData,
        "connectable" to device.connectable,
        "advertisedModelKey" to device.modelKey,
        "rssi" to device.rssi,
        "diagnostics" to mapOf(
            "transportType" to device.transportType.name,
            "matchReason" to device.matchReason,
        ),
    )
}

fun scannerInfoMap(
    info: ScannerInfo,
    deviceId: String,
    resolvedModelKey: String?,
): Map<String, Any?> {
    // A blank SDK deviceId is replaced by the caller's deviceId, and blank optional strings become
    // null. firmwareVersion is sent as it is, even when blank, while rawFirmwareVersion turns a
    // blank value into null.
    return mapOf(
        "deviceId" to info.deviceId.ifBlank { deviceId },
        "resolvedModelKey" to resolvedModelKey,
        "firmwareVersion" to info.firmwareVersion,
        "rawFirmwareVersion" to info.firmwareVersion.ifBlank { null },
        "versionReleaseCode" to info.versionReleaseCode.ifBlank { null },
        "versionExtensionCode" to info.versionExtensionCode.ifBlank { null },
        "sdkVersion" to "2.2.0",
        "bluetoothName" to info.bluetoothName.ifBlank { null },
        "bluetoothFirmwareVersion" to info.bluetoothFirmwareVersion.ifBlank { null },
        "readAtMs" to System.currentTimeMillis(),
    )
}

fun sessionFailureMap(
    failure: SessionFailure,
    sessionId: String?,
): Map<String, Any?> {
    // code and issue carry the same enum constant name. happenedAtMs is the time this map is
    // built.
    return mapOf(
        "code" to failure.issue.name,
        "issue" to failure.issue.name,
        "sessionId" to sessionId,
        "fields" to mapOf(
            "deviceId" to failure.deviceId,
            "transportType" to failure.transportType.name,
            "message" to failure.message,
            "platformErrorCode" to failure.platformErrorCode,
        ),
        "happenedAtMs" to System.currentTimeMillis(),
    )
}

fun transportType(value: String): TransportType {
    // Accepts both the camelCase wire spelling and the enum constant name, and nothing else, so
    // "BleGatt" throws invalidArgument.
    return when (value) {
        "sppClassic", "SPP_CLASSIC" -> TransportType.SPP_CLASSIC
        "bleGatt", "BLE_GATT" -> TransportType.BLE_GATT
        "usbHid", "USB_HID" -> TransportType.USB_HID
        "usbSerial", "USB_SERIAL" -> TransportType.USB_SERIAL
        else -> throw BridgeException("invalidArgument", "Unsupported transportType: $value")
    }
}
