/*
 * Checks ScannerSession state rules and DataRule factories directly on the JVM. Each transition
 * case forces the starting state through stateHolder, calls setState and reads stateFlow, using a
 * fresh session per case. The registry check puts a session into the shared ScannerSdk.sessions
 * map and removes it at the end. The data rule cases build rules at and just past each limit and
 * compare the IllegalArgumentException message.
 */
package app.bridge.rules

import app.scanner.session.ConnectionState
import app.scanner.session.ConnectionState.CONNECTING
import app.scanner.session.ConnectionState.DISCONNECTED
import app.scanner.session.ConnectionState.ERROR
import app.scanner.session.ConnectionState.IDLE
import app.scanner.session.ConnectionState.READY
import app.scanner.session.ConnectionState.RECONNECTING
import app.scanner.session.ScannerSdk
import app.scanner.session.ScannerSession
import com.weltetra.scannersdk.TransportType
import com.weltetra.scannersdk.model.DataRule
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** The session's final states, its registry entry and the data rule limits the device commands rest on (plain JVM). */
class SessionModelRulesTest {
    @Test
    fun disconnectedAndErrorAreFinal() {
        // DISCONNECTED ignores READY and RECONNECTING but still moves to ERROR, and ERROR ignores
        // CONNECTING but moves to DISCONNECTED. From IDLE or READY the target state is taken.
        val cases = listOf(
            Triple(IDLE, READY, READY),
            Triple(READY, CONNECTING, CONNECTING),
            Triple(DISCONNECTED, READY, DISCONNECTED),
            Triple(DISCONNECTED, RECONNECTING, DISCONNECTED),
            Triple(DISCONNECTED, ERROR, ERROR),
            Triple(ERROR, CONNECTING, ERROR),
            Triple(ERROR, DISCONNECTED, DISCONNECTED),
        )
        for ((from, to, expected) in cases) {
            val session = ScannerSession(1L, "device", TransportType.BLE_GATT)
            // Writing the holder directly can place the session in any start state, including the
            // final ones.
            session.stateHolder.value = from
            session.setState(to)
            assertEquals("$from -> $to", expected, session.stateFlow.value as ConnectionState)
        }
        // Disconnecting a stale session leaves a newer one registered under the same id.
        val newer = ScannerSession(7L, "device", TransportType.BLE_GATT)
        ScannerSdk.sessions[7L] = newer
        ScannerSession(7L, "device", TransportType.BLE_GATT).apply { stateHolder.value = DISCONNECTED }.disconnect()
        // Removing the entry returns the newer session, which shows the stale disconnect left it
        // in place. It also clears the shared map for other tests.
        assertSame(newer, ScannerSdk.sessions.remove(7L))
    }

    @Test
    fun dataRulesKeepTheDeviceLimits() {
        fun bytes(count: Int) = ByteArray(count) { 'a'.code.toByte() }
        // The boundary cases are 1 and 255 for lengths, a 10-byte prefix, and replace totals of
        // exactly 6 bytes with a source of up to 6 and a target of up to 5.
        val valid = listOf<() -> DataRule>(
            { DataRule.hideStart(1) }, { DataRule.hideEnd(255) }, { DataRule.hideMiddle(255, 1) },
            { DataRule.prefix(bytes(10)) }, { DataRule.suffix(bytes(1)) },
            { DataRule.replace(bytes(6), bytes(0)) }, { DataRule.replace(bytes(1), bytes(5)) }, { DataRule.replace(bytes(4), bytes(2)) },
        )
        valid.forEach { build -> build() }
        // Each case steps one past a limit. Four plus three bytes passes the source and target
        // limits on their own but exceeds the 6-byte total.
        val invalid = listOf<Pair<String, () -> DataRule>>(
            "length must be in range 1-255" to { DataRule.hideStart(0) },
            "length must be in range 1-255" to { DataRule.hideEnd(256) },
            "start must be in range 1-255" to { DataRule.hideMiddle(0, 1) },
            "prefix must not be empty" to { DataRule.prefix(bytes(0)) },
            "suffix supports at most 10 bytes" to { DataRule.suffix(bytes(11)) },
            "replace source must not be empty" to { DataRule.replace(bytes(0), bytes(1)) },
            "replace source supports at most 6 bytes" to { DataRule.replace(bytes(7), bytes(0)) },
            "replace target supports at most 5 bytes" to { DataRule.replace(bytes(1), bytes(6)) },
            "replace source and target support at most 6 bytes total" to { DataRule.replace(bytes(4), bytes(3)) },
        )
        for ((message, build) in invalid) {
            val thrown = runCatching { build() }.exceptionOrNull()
            // as? turns any other exception type, or no exception, into null, which fails the
            // comparison.
            assertEquals(message, message, (thrown as? IllegalArgumentException)?.message)
        }
        // Arrays are copied in, so the caller's later change never reaches a built rule.
        val source = byteArrayOf(1, 2)
        val rule = DataRule.replace(source, byteArrayOf(3)) as DataRule.Replace
        source[0] = 9
        assertArrayEquals(byteArrayOf(1, 2), rule.getSource())
    }
}
