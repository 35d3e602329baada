/*
 * Drives the scanner method channel the way Dart would, through the DartSideExample helpers,
 * against a ScannerDevice that each setUp makes advertise over BLE. call returns the raw Reply, ok
 * unwraps its value, and error asserts an error reply and returns its code. listen collects the
 * event channel named CHANNEL plus a suffix into a list, which await and waitFor poll. Tests that
 * need a session open it with connectBle first, and tearDown restores the default time zone that
 * one test changes.
 */
package app.bridge;

import static example.DartSideExample.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import device.ScannerDevice;
import io.flutter.plugin.common.MethodChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scanner channel as Dart uses it, against the device stand-in, one job a test. */
@RunWith(RobolectricTestRunner.class)
public class ScannerChannelTest {
    /**
     * Event channels are addressed by this name plus a suffix such as /scanEvents.
     */
    private static final String CHANNEL = "weltetra/scanner_bridge";
    private static final String BLE_ID = "C0:4E:30:00:00:01";
    private static final Map<String, Object> BLE = Map.of("transportType", "bleGatt");
    /**
     * MODEL adds the model key that the catalogue calls are looked up by.
     */
    private static final Map<String, Object> MODEL = Map.of("transportType", "bleGatt", "modelId", "NT-91");

    /**
     * The zone is captured at class load so tearDown can undo the zone that
     * beepVibrationNameClockAndTrigger sets.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private ScannerDevice device;

    /**
     * The app starts before the device is created, so each test begins with the device advertising
     * over BLE and no session open.
     */
    @Before
    public void setUp() {
        startApp();
        device = device(BLE_ID, "NT91");
        device.appearOverBle();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Returns the Reply whatever its kind, for tests that inspect both results and errors.
     */
    private static Reply call(String method, Object arguments) {
        return example.DartSideExample.call(CHANNEL, method, arguments);
    }

    private static Object ok(String method, Object arguments) {
        return value(call(method, arguments));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    private static List<Object> list(Object value) {
        return new ArrayList<>((List<?>) value);
    }

    /**
     * Copies base because maps made by Map.of are immutable. Nesting two calls adds two keys.
     */
    private static Map<String, Object> with(Map<String, Object> base, String key, Object value) {
        Map<String, Object> arguments = new HashMap<>(base);
        arguments.put(key, value);
        return arguments;
    }

    private static String error(String method, Object arguments) {
        Reply reply = call(method, arguments);
        assertEquals("error", reply.kind);
        return reply.code;
    }

    /**
     * Opens a BLE session to the setUp device with a 5000 ms timeout and returns the session map.
     */
    private Map<String, Object> connectBle() {
        return map(ok("connect", Map.of("deviceId", BLE_ID, "transportType", "bleGatt", "modelId", "NT-91", "timeoutMs", 5000)));
    }

    /**
     * Encodes the text as UTF-8 and masks each byte to 0..255, the unsigned ints the channel
     * returns. For example, é becomes 195, 169.
     */
    private static List<Object> bytes(String text) {
        List<Object> out = new ArrayList<>();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) out.add(b & 0xFF);
        return out;
    }

    /** Waits until the list holds at least n events. */
    private static void await(List<Object> events, int n) {
        // Polls for up to 5000 ms. On failure the message shows the events received so far.
        assertTrue("events: " + events, waitFor(() -> events.size() >= n, 5000));
    }

    @Test
    public void catalogueIsServedByTheCoreWithoutASession() {
        List<Object> models = list(ok("getSupportedDeviceModels", BLE));
        assertTrue(models.stream().anyMatch(m -> "NT-91".equals(map(m).get("modelKey"))));
        List<Object> entries = list(ok("getCapabilityEntries", MODEL));
        assertTrue(entries.stream().anyMatch(e -> "device_charset".equals(map(e).get("entryKey"))));
        Map<String, Object> entry = map(ok("findCapabilityEntry", with(MODEL, "entryKey", "read_bt_name")));
        assertEquals("action", entry.get("kind"));
        assertEquals("master_command", entry.get("domainKey"));
        // An unknown entry key yields a null value rather than an error reply.
        assertNull(value(call("findCapabilityEntry", with(MODEL, "entryKey", "no_such_entry"))));
        List<Object> labels = list(ok("getCapabilityLabels", Map.of("kind", "setting")));
        assertTrue(labels.stream().anyMatch(l -> "device_charset".equals(map(l).get("key"))));
        Map<String, Object> label = map(ok("findCapabilityLabel",
                Map.of("kind", "enumValue", "capabilityKey", "device_charset", "labelKey", "device_charset.GBK")));
        assertEquals("Gbk", label.get("displayName"));
        List<Object> domains = list(ok("getCapabilityDomains", MODEL));
        assertTrue(domains.stream().anyMatch(d -> "master_command".equals(map(d).get("key"))));
        List<Object> codes = list(ok("getSettingCodeEntries", MODEL));
        assertTrue(codes.stream().anyMatch(c -> "power_off".equals(map(c).get("codeKey"))));
        Map<String, Object> payload = map(ok("buildSettingCodePayload",
                with(with(MODEL, "codeKey", "device_charset"), "value", List.of(1, 2))));
        // The two value bytes 1 and 2 appear as the hex pairs 01 and 02, between the key and the
        // semicolon.
        assertEquals("@device_charset=0102;", payload.get("payloadText"));
        assertEquals("qrCode", payload.get("symbology"));
    }

    @Test
    public void scanDevicesFindsTheAdvertisingScannerAndStopScanEndsIt() {
        List<Object> debug = listen(CHANNEL + "/debugEvents");
        // The scan runs for its 1500 ms and returns the one advertising device with its advertised
        // model key.
        List<Object> found = list(ok("scanDevices", with(BLE, "timeoutMs", 1500)));
        assertEquals(1, found.size());
        assertEquals(BLE_ID, map(found.get(0)).get("deviceId"));
        assertEquals("NT-91", map(found.get(0)).get("advertisedModelKey"));
        // The discovery log hides the device address but keeps the advertised name.
        assertTrue(debug.stream().anyMatch(d -> String.valueOf(map(d).get("message")).contains("Discovery: <redacted-hex> NT91")));

        // A second, long scan is invoked directly with a Reply as its result, so the test can see
        // it is still pending after 300 ms. stopScan then makes it answer early with the device
        // found so far.
        Reply scan = new Reply();
        new MethodChannel(dart().getDartMessenger(), CHANNEL)
                .invokeMethod("scanDevices", with(BLE, "timeoutMs", 60_000), scan);
        idle(300);
        assertNull(scan.kind);
        assertNull(ok("stopScan", null));
        assertTrue(waitFor(() -> scan.kind != null, 2000));
        assertEquals(1, list(value(scan)).size());
    }

    @Test
    public void connectInitializeAndDisconnectOverBle() {
        List<Object> stages = listen(CHANNEL + "/sessionInitializationStageEvents");
        Map<String, Object> session = connectBle();
        assertEquals("READY", session.get("state"));
        assertEquals("BLE_GATT", session.get("transportType"));
        Map<String, Object> init = map(ok("initializeSession", null));
        assertEquals("NT91", map(init.get("info")).get("bluetoothName"));
        assertEquals(100, map(init.get("battery")).get("level"));
        assertEquals(true, init.get("modelConfigApplied"));
        // Initialization reports at least six stage events. The first is started and the last is
        // completed, and both carry the sessionId returned by connect.
        await(stages, 6);
        assertEquals("started", map(stages.get(0)).get("stage"));
        assertEquals("completed", map(stages.get(stages.size() - 1)).get("stage"));
        assertEquals(session.get("sessionId"), map(stages.get(0)).get("sessionId"));

        assertNull(ok("disconnect", Map.of("deviceId", BLE_ID)));
        // After disconnect no session remains, so session calls answer deviceNotReady.
        assertEquals("deviceNotReady", error("refreshBattery", null));
    }

    @Test
    public void connectOverSpp() {
        ScannerDevice spp = device("DC:0D:30:00:00:02", "NT91");
        spp.appearOverSpp();
        Map<String, Object> session = map(ok("connect",
                Map.of("deviceId", spp.address, "transportType", "sppClassic", "modelId", "NT-91", "timeoutMs", 5000)));
        assertEquals("SPP_CLASSIC", session.get("transportType"));
        // The battery level changes after connecting, so 77 can only come from a fresh read over
        // SPP.
        spp.setBattery(77);
        assertEquals(77, map(ok("refreshBattery", null)).get("level"));
    }

    @Test
    public void infoBatteryAndStorageAreReadFromTheDevice() {
        // A barcode sent before connecting is stored on the device. The asserted used count of 8
        // equals the length of OFFLINE1, and remaining is 32768 minus it.
        device.sendBarcode("OFFLINE1");
        connectBle();
        Map<String, Object> info = map(ok("refreshDeviceInfo", null));
        assertEquals("1.0.0", info.get("firmwareVersion"));
        assertEquals("NT-91", info.get("resolvedModelKey"));
        assertEquals(info.get("bluetoothName"), map(ok("getCachedDeviceInfo", null)).get("bluetoothName"));
        // Nothing is cached until a refresh reads the battery.
        assertNull(ok("getCachedBattery", null));
        device.setBattery(42);
        assertEquals(42, map(ok("refreshBattery", null)).get("level"));
        assertEquals(42, map(ok("getCachedBattery", null)).get("level"));
        Map<String, Object> storage = map(ok("getStorageUsage", null));
        assertEquals(1, storage.get("barcodeCount"));
        assertEquals(8, storage.get("used"));
        assertEquals(32768 - 8, storage.get("remaining"));
        assertEquals(true, map(ok("getOperationSupport", Map.of("operationKey", "writeCapabilityValue"))).get("supported"));
        assertEquals("CODE_ONLY", map(ok("getCapabilitySummary", null)).get("supportStatus"));
    }

    @Test
    public void scansFollowTheCharsetAndTerminator() {
        List<Object> scans = listen(CHANNEL + "/scanEvents");
        connectBle();
        // By default, scan text is decoded as UTF-8 and ends with byte 13.
        assertEquals("utf8", ok("getScanTextCharset", null));
        assertEquals(List.of(13), ok("getScanTextTerminator", null));
        device.sendBarcode("8801");
        await(scans, 1);
        assertEquals("8801", map(scans.get(0)).get("text"));

        // Terminator and charset changes apply to later scans and read back through their getters.
        assertNull(ok("setScanTextTerminator", Map.of("terminatorBytes", List.of(10))));
        assertNull(ok("setScanTextCharset", Map.of("charset", "iso88591")));
        assertEquals(List.of(10), ok("getScanTextTerminator", null));
        assertEquals("iso88591", ok("getScanTextCharset", null));
        // The device sends é as the UTF-8 bytes 195 169, and decoded as ISO-8859-1 these become
        // the two characters Ã and ©. textBytes keep the undecoded bytes without the terminator,
        // while rawBytes add the terminator 10.
        device.sendBarcode("Caf\u00e9");
        await(scans, 2);
        Map<String, Object> scan = map(scans.get(1));
        assertEquals("Caf\u00c3\u00a9", scan.get("text"));
        assertEquals(bytes("Caf\u00e9"), scan.get("textBytes"));
        List<Object> raw = bytes("Caf\u00e9");
        raw.add(10);
        assertEquals(raw, scan.get("rawBytes"));
    }

    @Test
    public void writtenSettingReadsBack() {
        connectBle();
        // Reading before any write answers invalidState. After the write of enum value 2, the same
        // read returns that byte.
        assertEquals("invalidState", error("readCapabilityValue", Map.of("entryKey", "device_charset")));
        Map<String, Object> written = map(ok("writeCapabilityValue",
                Map.of("entryKey", "device_charset", "valueKind", "enum", "value", 2)));
        assertEquals(true, written.get("success"));
        Map<String, Object> read = map(ok("readCapabilityValue", Map.of("entryKey", "device_charset")));
        assertEquals("enum", read.get("valueKind"));
        assertEquals(List.of(2), read.get("valueBytes"));
    }

    @Test
    public void actionsAndDataRulesAreTraced() {
        List<Object> traces = listen(CHANNEL + "/commandTraceEvents");
        connectBle();
        Map<String, Object> action = map(ok("executeCapabilityAction", Map.of("entryKey", "read_bt_name")));
        // recordBytes is a list of records, here one record holding the device's Bluetooth name.
        assertEquals(List.of(bytes("NT91")), action.get("recordBytes"));
        Map<String, Object> rule = map(ok("applyDataRule", Map.of("ruleKey", "prefix", "value", "AB")));
        assertEquals("applyDataRule", rule.get("commandId"));
        assertEquals(true, rule.get("success"));
        // The frame ends in 41 42, the ASCII bytes of AB, after a 02 byte.
        assertTrue(requestHex(traces, "applyDataRule").endsWith("024142"));
        Map<String, Object> command = map(ok("executeDataRuleCommand", Map.of("ruleKey", "hide_end", "value", 2)));
        assertEquals("executeDataRuleCommand", command.get("commandId"));
        // A rule key the bridge does not know answers operationUnsupported.
        assertEquals("operationUnsupported", error("applyDataRule", Map.of("ruleKey", "shuffle")));
        // Capability actions are traced with their entry key.
        assertTrue(waitFor(() -> traces.stream().anyMatch(t -> "read_bt_name".equals(map(t).get("entryKey"))), 2000));
    }

    @Test
    public void beepVibrationNameClockAndTrigger() {
        // Kolkata is UTC+5:30, which gives the 330-minute offset checked below. tearDown restores
        // the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        List<Object> traces = listen(CHANNEL + "/commandTraceEvents");
        List<Object> scans = listen(CHANNEL + "/scanEvents");
        connectBle();
        assertEquals("setAckBeepEnabled", map(ok("setAckBeepEnabled", Map.of("enabled", true))).get("commandId"));
        assertTrue(requestHex(traces, "setAckBeepEnabled").endsWith("01"));
        // The string false is accepted and sent as 00, while the string 1 is rejected.
        assertEquals(true, map(ok("setVibrationEnabled", Map.of("enabled", "false"))).get("success"));
        assertTrue(requestHex(traces, "setVibrationEnabled").endsWith("00"));
        assertEquals("invalidArgument", error("setVibrationEnabled", Map.of("enabled", "1")));
        // The new name is read back from the device by a fresh info refresh.
        ok("setBluetoothName", Map.of("name", "Desk-1"));
        assertEquals("Desk-1", map(ok("refreshDeviceInfo", null)).get("bluetoothName"));
        assertNull(ok("setTimestamp", null));
        // The clock carries the UTC offset in minutes: +5:30 is 330 (0x014A).
        assertTrue(requestHex(traces, "setRtcTimestamp").endsWith("014A"));
        assertNull(ok("triggerScan", null));
        await(scans, 1);
        // The triggered scan text is SN followed by the device address without colons.
        assertEquals("SN" + BLE_ID.replace(":", ""), map(scans.get(0)).get("text"));
    }

    /** The request frame (hex) of the last traced command named operation. */
    private static String requestHex(List<Object> traces, String operation) {
        assertTrue(waitFor(() -> traces.stream().anyMatch(t -> operation.equals(map(t).get("operation"))), 2000));
        return traces.stream().filter(t -> operation.equals(map(t).get("operation")))
                .reduce((a, b) -> b).map(t -> String.valueOf(map(t).get("requestHex"))).get();
    }

    @Test
    public void allowListedCommandsAreTracedUnsupportedAndExported() throws Exception {
        connectBle();
        device.sendBarcode("4711");
        // Each raw command method answers operationUnsupported, yet still leaves a trace event
        // that is checked in the exported log below.
        for (String method : List.of("executeModuleParameterCommand", "executeMasterCommand", "executeTextCommand")) {
            assertEquals("operationUnsupported", error(method, Map.of("command", "x")));
        }
        // The export is a JSON string holding the active context, per-device scan counts and the
        // event list.
        JSONObject log = new JSONObject((String) ok("exportNativeLogs", null));
        assertEquals(BLE_ID, log.getJSONObject("context").getString("activeDeviceId"));
        assertEquals("READY", log.getJSONObject("context").getString("activeSessionState"));
        // The one 4711 scan is counted under the device address.
        assertEquals(1, log.getJSONObject("scanCounts").getInt(BLE_ID));
        String events = log.getJSONArray("events").toString();
        assertTrue(events, events.contains("\"operation\":\"executeTextCommand\""));
        assertTrue(events, events.contains("\"scanSummary\""));
        // The summary holds the text's hash, never the scanned text or bytes.
        assertFalse(events, events.contains("4711") || events.contains("[52,55,49,49,13]"));
    }

    @Test
    public void scansBeyondTheBufferAreReportedAsOverflow() {
        List<Object> scans = listen(CHANNEL + "/scanEvents");
        List<Object> overflows = listen(CHANNEL + "/eventOverflowEvents");
        Map<String, Object> session = connectBle();
        // The main looper stays still meanwhile, so the collector takes none of them yet.
        for (int i = 0; i < 40; i++) device.sendBarcode("C" + i);
        // Forty scans against room for 32 leave eight dropped. Once eight overflow events have
        // arrived, idle lets the 32 buffered scans reach Dart.
        await(overflows, 8);
        idle(200);
        assertEquals(32, scans.size());
        // The eighth overflow event reports a droppedCount of 8, which is 40 minus 32. The cast to
        // Number accepts either an Integer or a Long.
        assertEquals(8L, ((Number) map(overflows.get(7)).get("droppedCount")).longValue());
        assertEquals(session.get("sessionId"), map(overflows.get(0)).get("sessionId"));
    }

    @Test
    public void droppedLinkIsReportedAndEndsTheSession() {
        List<Object> failures = listen(CHANNEL + "/failureEvents");
        connectBle();
        // Dropping the link raises a failure event and ends the session, so cached calls then
        // answer deviceNotReady. Both are polled because they arrive asynchronously.
        device.dropLink();
        await(failures, 1);
        assertEquals(BLE_ID, map(map(failures.get(0)).get("fields")).get("deviceId"));
        assertTrue(waitFor(() -> "deviceNotReady".equals(call("getCachedBattery", null).code), 2000));
    }

    @Test
    public void channelErrors() {
        assertEquals("notImplemented", error("noSuchMethod", null));
        // A connect without a deviceId, an unknown transport type and a call with no session each
        // map to their own error code.
        assertEquals("invalidArgument", error("connect", Map.of("transportType", "bleGatt")));
        assertEquals("invalidArgument", error("getCapabilityEntries", Map.of("transportType", "carrierPigeon", "modelId", "NT-91")));
        assertEquals("deviceNotReady", error("getCachedBattery", null));
    }
}
