/*
 * Mode 0 writes the current time and the local UTC offset to the active session; any other mode
 * triggers a scan, each through a named session call.
 */
package app.bridge

import app.ble.GattTimeoutTask
import app.scanner.session.SessionNativeCall
import java.util.Date
import java.util.TimeZone

public suspend fun setTimestampOrTriggerScan(plugin: ScannerBridgePlugin, mode: Int) {
    when (mode) {
        0 -> {
            val session = plugin.requireActiveSession()
            val now = Date()
            val timeZone = TimeZone.getDefault()
            // getOffset gives milliseconds including daylight saving, e.g. UTC+5:30 gives 330
            // minutes.
            val gmtOffsetMinutes = timeZone.getOffset(now.time + 1_000L) / 60_000
            session.runSessionCall("setTimestamp", GattTimeoutTask(session, now, gmtOffsetMinutes))
        }
        else -> {
            // Every nonzero mode, including negative ones, ends up here.
            val session = plugin.requireActiveSession()
            session.runSessionCall("triggerScan", SessionNativeCall(11, session))
        }
    }
}
