package app.bridge

import java.security.MessageDigest

/**
 * The bridge's diagnostic record: a bounded buffer of [BridgeDiagnosticEvent]s and a scan count per
 * device, read by exportNativeLogs. Every member locks this object.
 */
class Telemetry {
    private val events = ArrayDeque<BridgeDiagnosticEvent>()
    private val scanCounts = LinkedHashMap<String, Int>()

    /** Appends [event], dropping the oldest one once the buffer holds [MAX_EVENTS]. */
    @Synchronized
    fun record(event: BridgeDiagnosticEvent) {
        if (events.size >= MAX_EVENTS) {
            events.removeFirst()
        }
        events.addLast(event)
    }

    fun sendEvent(type: String, fields: Map<String, Any?>) {
        record(BridgeDiagnosticEvent(type, System.currentTimeMillis(), "info", null, fields))
    }

    fun recordDebug(message: String, fields: Map<String, Any?>) {
        record(BridgeDiagnosticEvent("debug", System.currentTimeMillis(), "debug", message, fields))
    }

    fun recordFailure(code: String, fields: Map<String, Any?>) {
        record(BridgeDiagnosticEvent("failure", System.currentTimeMillis(), "error", code, fields))
    }

    /** Counts one scan from [deviceId]. */
    @Synchronized
    fun recordScan(deviceId: String) {
        scanCounts[deviceId] = (scanCounts[deviceId] ?: 0) + 1
    }

    @Synchronized
    fun events(): List<BridgeDiagnosticEvent> = events.toList()

    @Synchronized
    fun scanCounts(): Map<String, Int> = LinkedHashMap(scanCounts)

    companion object {
        private const val MAX_EVENTS = 500

        /** SHA-256 of the UTF-8 text as lowercase hex, so a scan can be matched without its text. */
        @JvmStatic
        fun textHash(text: String): String =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it.toInt() and 0xFF) }
    }
}
