/*
 * Runs a capability action on the active session and passes the "value" argument as UTF-8 bytes.
 */
package app.bridge

import io.flutter.plugin.common.MethodCall

suspend fun sendCapabilityAction(
    call: MethodCall,
    plugin: ScannerBridgePlugin,
    entryKey: String
): Any? {
    val value = call.argument<Any?>("value")
    val session = plugin.requireActiveSession()
    // A non-string value such as 7 is sent as its text "7", and a missing value passes null rather
    // than empty bytes.
    val text: String? = if (value is String) value else value?.toString()
    return session.executeCapabilityAction(
        entryKey,
        text?.toByteArray(Charsets.UTF_8)
    )
}
