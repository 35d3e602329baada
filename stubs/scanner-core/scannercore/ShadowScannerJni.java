/*
 * Stand-in for the native scanner core libScannerSDKNative (the bodies of the ScannerJni methods the
 * project calls), which cannot be had here: a Robolectric shadow of ScannerJni, listed in
 * src/test/resources/robolectric.properties. It drives BleManager / SppManager as the core would and
 * reports through NativeCallbacks; its catalogue is in Catalog.
 *
 * Frame format spoken between the scanner-core stand-in (stubs/scanner-core) and the device
 * stand-in (stubs/device). BLE: the core writes frames to the write characteristic, the device
 * answers with notifications on the notify characteristic. SPP: the same bytes on the RFCOMM streams.
 * A packet may hold one frame, several, or part of one (SPP); the core reassembles.
 *
 *   frame   = 0xA5, cmd, seq, len_hi, len_lo, payload[len]        (len = unsigned 16-bit, big-endian)
 *   request : cmd = command id below, seq = 1..255 (rising, wraps past 255 to 1)
 *   reply   : cmd = request cmd | 0x80, same seq,
 *             payload = status (1 byte: 0 ok, 1 unknown command, 2 bad argument, 3 unknown key),
 *                       then the reply data
 *   scan    : outside a frame, bytes are scan data: the barcode text bytes followed by the session's
 *             terminator (default CR, 0x0D; the terminator last written with SET key "terminator").
 *             Any byte other than 0xA5 where a frame could begin starts scan data; the core collects
 *             until the terminator, then reports one scan.
 *
 *   cmd  name      request payload                reply data (after status)
 *   0x01 INFO      -                              UTF-8 lines "field=value\n", field = a ScannerInfo
 *                                                 field name: name, serialNumber, firmwareVersion,
 *                                                 hardwareVersion, manufacturer, bluetoothName,
 *                                                 bluetoothFirmwareVersion (others optional;
 *                                                 missing fields read as "")
 *   0x02 BATTERY   -                              percent (1 byte, 0..100)
 *   0x03 STORAGE   -                              count, used, capacity (each u16 big-endian)
 *   0x04 GET       key (UTF-8)                    the stored value bytes (status 3 if never set)
 *   0x05 SET       keyLen (1 byte), key, value    -   (device stores value under key)
 *   0x06 ACTION    keyLen (1 byte), key, payload  records: each = len (1 byte), bytes; may be none
 *   0x07 TRIGGER   -                              -   (then the device sends one scan)
 *
 *   Reserved SET keys (dedicated commands of the core): "bluetoothName" (UTF-8; the device takes it
 *   as its name and bluetoothName), "ackBeep" / "vibration" (1 byte 0/1), "terminator" (raw bytes),
 *   "rtc" (8 bytes epoch ms + 2 bytes signed UTC offset in minutes, big-endian),
 *   "dataRule.<kind>" (<kind> = DataRuleKind value in decimal; value = length of the first array
 *   (1 byte), the first array, the second array (may be empty)). Any other key is a capability key
 *   (value = the encoded capability value; GET reads it back).
 *   ACTION keys are capability action keys: MasterCommand names in lower case (e.g. "power_off",
 *   "read_bt_name"). The device answers what it knows with records (e.g. read_bt_name -> one record
 *   with its name) and any other action key with status 0 and no records.
 */
package scannercore;

import com.weltetra.scannersdk.ScannerException;
import com.weltetra.scannersdk.TransportType;
import com.weltetra.scannersdk.adapter.ble.BleManager;
import com.weltetra.scannersdk.adapter.spp.SppManager;
import com.weltetra.scannersdk.internal.NativeCallbacks;
import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.BatteryInfo;
import com.weltetra.scannersdk.model.BleScanIssue;
import com.weltetra.scannersdk.model.CapabilityDomain;
import com.weltetra.scannersdk.model.CapabilityEntry;
import com.weltetra.scannersdk.model.CapabilityEntryKind;
import com.weltetra.scannersdk.model.CapabilityEntrySource;
import com.weltetra.scannersdk.model.CapabilityLabel;
import com.weltetra.scannersdk.model.CapabilityValueResult;
import com.weltetra.scannersdk.model.CommandResponse;
import com.weltetra.scannersdk.model.CommandTraceKind;
import com.weltetra.scannersdk.model.DataRuleKind;
import com.weltetra.scannersdk.model.DataRuleKindLabel;
import com.weltetra.scannersdk.model.DeviceCapabilitySummary;
import com.weltetra.scannersdk.model.DiscoveryFailure;
import com.weltetra.scannersdk.model.DiscoveryFailureCode;
import com.weltetra.scannersdk.model.ScannerInfo;
import com.weltetra.scannersdk.model.SdkLocalizationEntry;
import com.weltetra.scannersdk.model.SessionInitializationResult;
import com.weltetra.scannersdk.model.SessionInitializationStage;
import com.weltetra.scannersdk.model.SessionOperationSupport;
import com.weltetra.scannersdk.model.SettingCodeEntry;
import com.weltetra.scannersdk.model.SettingCodeResult;
import com.weltetra.scannersdk.model.StorageUsage;
import com.weltetra.scannersdk.model.SupportedDeviceModel;
import com.weltetra.scannersdk.model.TransportIssue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ScannerJni.class, isInAndroidSdk = false)
public class ShadowScannerJni {
    private static final int ABI = 0x10000;
    private static final int INFO = 0x01, BATTERY = 0x02, STORAGE = 0x03, GET = 0x04, SET = 0x05, ACTION = 0x06, TRIGGER = 0x07;
    private static final long REPLY_TIMEOUT_MS = 3000, READY_TIMEOUT_MS = 10000;
    private static final String[] INFO_FIELDS = {"name", "serialNumber", "firmwareVersion", "hardwareVersion",
            "manufacturer", "versionFormatFamily", "versionBootCode", "versionSeriesCode", "versionTransportCode",
            "versionTransportSuffix", "versionWirelessCode", "versionBluetoothCode", "versionChipsetCode",
            "versionChipsetSuffix", "versionReleaseCode", "versionExtensionCode", "bluetoothName",
            "bluetoothFirmwareVersion"};

    /** Connection tokens double as session handles; they only rise. */
    private static final AtomicLong tokens = new AtomicLong();
    private static final AtomicLong traceIds = new AtomicLong();
    private static final Map<Long, Link> links = new ConcurrentHashMap<>();
    private static volatile boolean initialized;
    private static volatile String nameFilter = "";

    /** One session: its transport link, the bytes not yet parsed, the replies waiting to be taken. */
    private static final class Link {
        final long handle;
        final String deviceId;
        final int transport;
        final Object busy = new Object();
        final Map<Integer, byte[]> replies = new HashMap<>();
        volatile String model;
        boolean ready;
        boolean closed;
        int seq;
        byte[] rest = new byte[0];
        ByteArrayOutputStream scan;
        volatile byte[] terminator = {13};
        volatile ScannerInfo info;
        volatile BatteryInfo battery;

        Link(long handle, String deviceId, int transport, String model) {
            this.handle = handle;
            this.deviceId = deviceId;
            this.transport = transport;
            this.model = model;
        }
    }

    // ---- lifecycle

    @Implementation
    protected boolean nativeIsAbiCompatible(int expectedAbiVersion) {
        return expectedAbiVersion == ABI;
    }

    @Implementation
    protected int nativeRegisterCallbacks() {
        return 0;
    }

    @Implementation
    protected int nativeInitialize() {
        initialized = true;
        return 0;
    }

    @Implementation
    protected String nativeVersion() {
        return (ABI >> 16) + "." + ((ABI >> 8) & 0xFF) + "." + (ABI & 0xFF);
    }

    @Implementation
    protected int nativeShutdown() {
        for (Long handle : links.keySet()) {
            nativeDisconnect(handle);
        }
        nativeStopDiscovery();
        initialized = false;
        return 0;
    }

    // ---- discovery (BLE; SPP discovery runs in SppManager)

    @Implementation
    protected int nativeStartDiscovery(int transportValue, String filter) {
        if (!initialized) {
            return 2;
        }
        if (transportValue != Catalog.BLE) {
            return 3;
        }
        nameFilter = filter == null ? "" : filter;
        return BleManager.startScanForDiscovery(Catalog.serviceUuids().toArray(new String[0]), 0);
    }

    @Implementation
    protected int nativeStopDiscovery() {
        BleManager.stopScan();
        return 0;
    }

    @Implementation
    protected boolean nativeOnBleDiscoveryAdvertisement(String peripheralId, String name, String[] serviceUuids,
            int[] manufacturerCompanyIds, int rssi, boolean hasRssi, String advertisedName, byte[][] manufacturerPayloads,
            String[] serviceDataUuids, byte[][] serviceDataPayloads, int connectableValue) {
        String shown = name != null && !name.isEmpty() ? name : advertisedName == null ? "" : advertisedName;
        if (!shown.toUpperCase().contains(nameFilter.toUpperCase())) {
            return false;
        }
        boolean uuidMatch = false;
        for (String uuid : serviceUuids) {
            for (String known : Catalog.serviceUuids()) {
                uuidMatch |= known.equalsIgnoreCase(uuid);
            }
        }
        String model = Catalog.resolve(shown);
        if (!uuidMatch && model.isEmpty()) {
            return false;
        }
        NativeCallbacks.onDiscoveredDevice(peripheralId, shown, Catalog.BLE, model, uuidMatch ? "serviceUuid" : "nameHint",
                rssi, hasRssi, advertisedName == null ? "" : advertisedName, serviceUuids, manufacturerCompanyIds,
                manufacturerPayloads, serviceDataUuids, serviceDataPayloads, connectableValue);
        return true;
    }

    @Implementation
    protected void nativeReportBleDiscoveryPermissionDenied() {
        discoveryFailure(DiscoveryFailureCode.BLE_PERMISSION_DENIED, "BLE scan permission denied", null, null, false);
    }

    @Implementation
    protected void nativeReportBleDiscoveryUnavailable(boolean bluetoothAvailable, boolean locationAvailable) {
        discoveryFailure(bluetoothAvailable ? DiscoveryFailureCode.BLE_SCANNER_UNAVAILABLE : DiscoveryFailureCode.BLE_ADAPTER_DISABLED,
                "BLE scan unavailable: bluetooth=" + bluetoothAvailable + " location=" + locationAvailable, null, null, true);
    }

    /** platformErrorCode is Android's ScanCallback error (1..6, in BleScanIssue's order). */
    @Implementation
    protected void nativeReportBleDiscoveryAsyncFailure(int platformErrorCode, int coreCode, boolean recoverable) {
        BleScanIssue[] issues = BleScanIssue.values();
        BleScanIssue issue = platformErrorCode >= 1 && platformErrorCode < issues.length ? issues[platformErrorCode - 1] : BleScanIssue.UNKNOWN;
        discoveryFailure(DiscoveryFailureCode.BLE_UNFILTERED_SCAN_FAILED, "BLE scan failed: error=" + coreCode, issue,
                platformErrorCode, recoverable);
    }

    private static void discoveryFailure(DiscoveryFailureCode code, String message, BleScanIssue issue, Integer platformError,
                                         boolean recoverable) {
        NativeCallbacks.onDiscoveryFailure(new DiscoveryFailure(TransportType.BLE_GATT, code, message, issue, platformError, recoverable));
    }

    // ---- sessions

    @Implementation
    protected long nativeConnectEx(String transportHandle, int transportValue, String resolvedModelKey,
                                   boolean connectionReportingEnabled) {
        if (!initialized) {
            return -2;
        }
        if (transportValue != Catalog.BLE && transportValue != Catalog.SPP) {
            return -3;
        }
        long token = tokens.incrementAndGet();
        // Registered first: under Robolectric the transport may report ready inside the connect call.
        links.put(token, new Link(token, transportHandle, transportValue, resolvedModelKey == null ? "" : resolvedModelKey));
        NativeCallbacks.onSessionState(token, 2);
        boolean opened = transportValue == Catalog.BLE ? BleManager.connectForConnection(transportHandle, token)
                : SppManager.connectForConnection(transportHandle, token);
        if (!opened) {
            links.remove(token);
            NativeCallbacks.onSessionState(token, 7);
            return -6;
        }
        return token;
    }

    @Implementation
    protected int nativeWaitUntilReady(long sessionHandle, int timeoutMs) {
        Link link = links.get(sessionHandle);
        if (link == null) {
            return 12;
        }
        long end = System.currentTimeMillis() + (timeoutMs > 0 ? timeoutMs : READY_TIMEOUT_MS);
        synchronized (link) {
            long left;
            while (!link.ready && !link.closed && (left = end - System.currentTimeMillis()) > 0) {
                if (!await(link, left)) {
                    break;
                }
            }
            if (!link.ready || link.closed) {
                return link.closed ? 9 : 5;
            }
        }
        NativeCallbacks.onSessionState(sessionHandle, 4);
        return 0;
    }

    @Implementation
    protected int nativeDisconnect(long sessionHandle) {
        Link link = links.remove(sessionHandle);
        if (link == null) {
            return 0;
        }
        synchronized (link) {
            link.closed = true;
            link.notifyAll();
        }
        if (link.transport == Catalog.BLE) {
            BleManager.disconnectForConnection(link.deviceId, link.handle);
        } else {
            SppManager.disconnectForConnection(link.deviceId, link.handle);
        }
        NativeCallbacks.onSessionState(sessionHandle, 7);
        return 0;
    }

    @Implementation
    protected SessionInitializationResult nativeInitializeSession(long sessionHandle) {
        Link link = live(sessionHandle, "nativeInitializeSession");
        stage(link, SessionInitializationStage.STARTED, true, 0, "started");
        try {
            stage(link, SessionInitializationStage.READING_DEVICE_INFO, true, 0, "reading device info");
            ScannerInfo info = nativeRefreshInfo(sessionHandle);
            stage(link, SessionInitializationStage.READING_BATTERY, true, 0, "reading battery");
            BatteryInfo battery = nativeGetBatteryInfo(sessionHandle);
            stage(link, SessionInitializationStage.READING_CAPABILITY_SUMMARY, true, 0, "reading capability summary");
            boolean known = Catalog.summary(link.model).getSupportsDeviceCommands();
            stage(link, SessionInitializationStage.READING_OPERATION_SUPPORT, true, 0, "reading operation support");
            stage(link, SessionInitializationStage.COMPLETED, true, 0, "completed");
            return new SessionInitializationResult(info, battery, known);
        } catch (ScannerException e) {
            stage(link, SessionInitializationStage.FAILED, false, e.getErrorCode(), e.getMessage());
            throw e;
        }
    }

    /** InitializationStage's fields rule: the fourth value lands in timestampMs, the fifth in traceId. */
    private static void stage(Link link, SessionInitializationStage stage, boolean success, int code, String message) {
        NativeCallbacks.onSessionInitializationStage(link.handle, link.model, stage.getValue(), System.currentTimeMillis(),
                traceIds.incrementAndGet(), success, code, message);
    }

    @Implementation
    protected DeviceCapabilitySummary nativeGetDeviceCapabilitySummary(long sessionHandle) {
        return Catalog.summary(live(sessionHandle, "nativeGetDeviceCapabilitySummary").model);
    }

    @Implementation
    protected String nativeGetResolvedModelKey(long sessionHandle) {
        return live(sessionHandle, "nativeGetResolvedModelKey").model;
    }

    @Implementation
    protected SessionOperationSupport nativeGetSessionOperationSupport(long sessionHandle) {
        live(sessionHandle, "nativeGetSessionOperationSupport");
        // This core serves each of these operations on every link.
        return new SessionOperationSupport(true, true, true, true, true, true, true);
    }

    @Implementation
    protected ScannerInfo nativeRefreshInfo(long sessionHandle) {
        Link link = live(sessionHandle, "nativeRefreshInfo");
        byte[] reply = command(link, "refreshInfo", CommandTraceKind.MASTER, null, INFO, new byte[0]);
        Map<String, String> fields = new HashMap<>();
        for (String line : new String(data(reply), StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        String[] v = new String[INFO_FIELDS.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = fields.getOrDefault(INFO_FIELDS[i], "");
        }
        if (link.model.isEmpty()) {
            link.model = Catalog.resolve(v[0]);
        }
        link.info = new ScannerInfo(link.deviceId, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11],
                v[12], v[13], v[14], v[15], v[16], v[17]);
        return link.info;
    }

    @Implementation
    protected ScannerInfo nativeGetCachedInfo(long sessionHandle) {
        return live(sessionHandle, "nativeGetCachedInfo").info;
    }

    @Implementation
    protected BatteryInfo nativeGetBatteryInfo(long sessionHandle) {
        Link link = live(sessionHandle, "nativeGetBatteryInfo");
        byte[] data = data(command(link, "getBatteryInfo", CommandTraceKind.MASTER, null, BATTERY, new byte[0]));
        if (data.length < 1) {
            throw new ScannerException("nativeGetBatteryInfo", 11, null);
        }
        link.battery = new BatteryInfo(data[0] & 0xFF);
        return link.battery;
    }

    @Implementation
    protected BatteryInfo nativeGetCachedBatteryInfo(long sessionHandle) {
        return live(sessionHandle, "nativeGetCachedBatteryInfo").battery;
    }

    @Implementation
    protected StorageUsage nativeGetStorageUsage(long sessionHandle) {
        Link link = live(sessionHandle, "nativeGetStorageUsage");
        byte[] data = data(command(link, "getStorageUsage", CommandTraceKind.MASTER, null, STORAGE, new byte[0]));
        if (data.length < 6) {
            throw new ScannerException("nativeGetStorageUsage", 11, null);
        }
        ByteBuffer in = ByteBuffer.wrap(data);
        int count = in.getShort() & 0xFFFF, used = in.getShort() & 0xFFFF, capacity = in.getShort() & 0xFFFF;
        return new StorageUsage(count, used, capacity, capacity - used, count + "/" + used + "/" + capacity);
    }

    @Implementation
    protected int nativeTriggerScan(long sessionHandle) {
        try {
            command(live(sessionHandle, "nativeTriggerScan"), "triggerScan", CommandTraceKind.SCAN_CONTROL, null, TRIGGER, new byte[0]);
            return 0;
        } catch (ScannerException e) {
            return e.getErrorCode();
        }
    }

    @Implementation
    protected CommandResponse nativeSetRtcTimestamp(long sessionHandle, long timestampMs, int utcOffsetMinutes) {
        byte[] value = ByteBuffer.allocate(10).putLong(timestampMs).putShort((short) utcOffsetMinutes).array();
        return set(live(sessionHandle, "nativeSetRtcTimestamp"), "setRtcTimestamp", CommandTraceKind.MASTER, null, "rtc", value);
    }

    @Implementation
    protected CommandResponse nativeSetAckBeepEnabled(long sessionHandle, boolean enabled) {
        return set(live(sessionHandle, "nativeSetAckBeepEnabled"), "setAckBeepEnabled", CommandTraceKind.MASTER, null, "ackBeep", new byte[]{(byte) (enabled ? 1 : 0)});
    }

    @Implementation
    protected CommandResponse nativeSetVibrationEnabled(long sessionHandle, boolean enabled) {
        return set(live(sessionHandle, "nativeSetVibrationEnabled"), "setVibrationEnabled", CommandTraceKind.MASTER, null, "vibration", new byte[]{(byte) (enabled ? 1 : 0)});
    }

    @Implementation
    protected CommandResponse nativeSetBluetoothName(long sessionHandle, String value) {
        if (value == null || value.isEmpty()) {
            throw new ScannerException("nativeSetBluetoothName", 1, null);
        }
        return set(live(sessionHandle, "nativeSetBluetoothName"), "setBluetoothName", CommandTraceKind.MASTER, null, "bluetoothName", value.getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected int nativeSetScanTextTerminator(long sessionHandle, byte[] value) {
        if (value == null || value.length == 0) {
            return 1;
        }
        try {
            Link link = live(sessionHandle, "nativeSetScanTextTerminator");
            set(link, "setScanTextTerminator", CommandTraceKind.TEXT, null, "terminator", value);
            link.terminator = value.clone();
            return 0;
        } catch (ScannerException e) {
            return e.getErrorCode();
        }
    }

    @Implementation
    protected CommandResponse nativeApplyDataRule(long sessionHandle, int ruleValue, byte[] rawData, byte[] parameter) {
        if (DataRuleKind.fromValue(ruleValue) == null || rawData == null || rawData.length > 255) {
            throw new ScannerException("nativeApplyDataRule", 1, null);
        }
        byte[] second = parameter == null ? new byte[0] : parameter;
        byte[] value = ByteBuffer.allocate(1 + rawData.length + second.length).put((byte) rawData.length).put(rawData).put(second).array();
        return set(live(sessionHandle, "nativeApplyDataRule"), "applyDataRule", CommandTraceKind.DATA_RULE, null, "dataRule." + ruleValue, value);
    }

    @Implementation
    protected CapabilityValueResult nativeReadCapabilityValue(long sessionHandle, String capabilityKey) {
        Link link = live(sessionHandle, "nativeReadCapabilityValue");
        CapabilityEntry entry = entry(link, "nativeReadCapabilityValue", capabilityKey, CapabilityEntryKind.SETTING);
        byte[] reply = command(link, "readCapabilityValue", CommandTraceKind.CAPABILITY_READ, entry, GET,
                capabilityKey.getBytes(StandardCharsets.UTF_8));
        byte[] value = data(reply);
        return new CapabilityValueResult(entry.getValueKind(), value, value.length, reply[5] == 0);
    }

    @Implementation
    protected CommandResponse nativeWriteCapabilityValue(long sessionHandle, String capabilityKey, byte[] value,
                                                         boolean confirmRestart) {
        Link link = live(sessionHandle, "nativeWriteCapabilityValue");
        CapabilityEntry entry = entry(link, "nativeWriteCapabilityValue", capabilityKey, CapabilityEntryKind.SETTING);
        return set(link, "writeCapabilityValue", CommandTraceKind.CAPABILITY_WRITE, entry, capabilityKey, value);
    }

    @Implementation
    protected CommandResponse nativeExecuteCapabilityAction(long sessionHandle, String capabilityKey, byte[] payload) {
        Link link = live(sessionHandle, "nativeExecuteCapabilityAction");
        CapabilityEntry entry = entry(link, "nativeExecuteCapabilityAction", capabilityKey, CapabilityEntryKind.ACTION);
        return response(command(link, "executeCapabilityAction", CommandTraceKind.CAPABILITY_ACTION, entry, ACTION,
                keyed(capabilityKey, payload == null ? new byte[0] : payload)));
    }

    private static CapabilityEntry entry(Link link, String operation, String key, CapabilityEntryKind kind) {
        CapabilityEntry entry = Catalog.findEntry(link.model, key);
        if (entry == null || entry.getKind() != kind) {
            throw new ScannerException(operation, entry == null ? 1 : 3, null);
        }
        return entry;
    }

    private static CommandResponse set(Link link, String operation, CommandTraceKind kind, CapabilityEntry entry, String key,
                                       byte[] value) {
        return response(command(link, operation, kind, entry, SET, keyed(key, value)));
    }

    // ---- catalogue (no session)

    @Implementation
    protected List<CapabilityEntry> nativeGetCapabilityEntries(String resolvedModelKey, int transportValue) {
        Catalog.checkTransport("nativeGetCapabilityEntries", transportValue);
        return Catalog.entries(resolvedModelKey);
    }

    @Implementation
    protected CapabilityEntry nativeFindCapabilityEntry(String resolvedModelKey, int transportValue, String capabilityKey) {
        Catalog.checkTransport("nativeFindCapabilityEntry", transportValue);
        return Catalog.findEntry(resolvedModelKey, capabilityKey);
    }

    @Implementation
    protected List<CapabilityDomain> nativeGetCapabilityDomains(String resolvedModelKey, int transportValue) {
        Catalog.checkTransport("nativeGetCapabilityDomains", transportValue);
        return Catalog.domains(resolvedModelKey);
    }

    @Implementation
    protected List<SettingCodeEntry> nativeGetSettingCodeEntries(String resolvedModelKey, int transportValue) {
        Catalog.checkTransport("nativeGetSettingCodeEntries", transportValue);
        return Catalog.settingCodes(resolvedModelKey);
    }

    @Implementation
    protected SettingCodeResult nativeBuildSettingCode(String resolvedModelKey, int transportValue, String settingCodeKey,
                                                       byte[] value) {
        Catalog.checkTransport("nativeBuildSettingCode", transportValue);
        return Catalog.buildSettingCode(resolvedModelKey, settingCodeKey, value);
    }

    /** The callers pass a CapabilityLabelKind value here: labels are served by kind. */
    @Implementation
    protected List<CapabilityLabel> nativeGetCapabilityLabels(int languageValue) {
        return Catalog.labels(languageValue);
    }

    @Implementation
    protected CapabilityLabel nativeFindCapabilityLabel(int languageValue, String capabilityKey, String labelKey) {
        for (CapabilityLabel label : Catalog.labels(languageValue)) {
            if (label.getKey().equals(labelKey) && (capabilityKey == null || capabilityKey.isEmpty() || label.getOwnerKey().equals(capabilityKey))) {
                return label;
            }
        }
        return null;
    }

    @Implementation
    protected List<SupportedDeviceModel> nativeGetSupportedDeviceModels(int transportValue) {
        Catalog.checkTransport("nativeGetSupportedDeviceModels", transportValue);
        return Catalog.models();
    }

    /** The core holds no data-rule label texts of its own; null sends the caller to the project's table. */
    @Implementation
    protected DataRuleKindLabel nativeGetDataRuleKindLabel(int languageValue) {
        return null;
    }

    @Implementation
    protected List<SdkLocalizationEntry> nativeGetLocalizationEntries() {
        return Catalog.localizationEntries();
    }

    // ---- transport events

    @Implementation
    protected int nativeOnBleReadyForConnection(String peripheralId, long nativeConnectionToken) {
        return ready(peripheralId, nativeConnectionToken);
    }

    @Implementation
    protected int nativeOnSppReadyForConnection(String deviceId, long nativeConnectionToken) {
        return ready(deviceId, nativeConnectionToken);
    }

    @Implementation
    protected int nativeOnBleDisconnectedForConnection(String peripheralId, long nativeConnectionToken, int platformErrorCode) {
        return dropped(peripheralId, nativeConnectionToken, platformErrorCode);
    }

    @Implementation
    protected int nativeOnSppDisconnectedForConnection(String deviceId, long nativeConnectionToken, int platformErrorCode) {
        return dropped(deviceId, nativeConnectionToken, platformErrorCode);
    }

    @Implementation
    protected int nativeOnBlePacketForConnection(String peripheralId, long nativeConnectionToken, byte[] payload) {
        return packet(peripheralId, nativeConnectionToken, payload);
    }

    @Implementation
    protected int nativeOnSppPacketForConnection(String deviceId, long nativeConnectionToken, byte[] payload) {
        return packet(deviceId, nativeConnectionToken, payload);
    }

    private static Link linkFor(String deviceId, long token) {
        Link link = links.get(token);
        return link != null && link.deviceId.equals(deviceId) ? link : null;
    }

    private static int ready(String deviceId, long token) {
        Link link = linkFor(deviceId, token);
        if (link == null) {
            return 1;
        }
        // CONNECTED goes out before the waiter wakes, so it cannot arrive after READY.
        NativeCallbacks.onSessionState(token, 3);
        synchronized (link) {
            link.ready = true;
            link.notifyAll();
        }
        return 0;
    }

    /**
     * A link the session did not close itself. Failure's fields rule: transport, TransportIssue
     * value, platform error code, whether that code is available.
     */
    private static int dropped(String deviceId, long token, int platformErrorCode) {
        Link link = linkFor(deviceId, token);
        if (link == null || !links.remove(token, link)) {
            return 0;
        }
        synchronized (link) {
            link.closed = true;
            link.notifyAll();
        }
        TransportIssue[] issues = TransportIssue.values();
        TransportIssue issue = link.transport == Catalog.SPP ? TransportIssue.PLATFORM_ERROR
                : platformErrorCode <= -1001 && platformErrorCode >= -1007 ? issues[-platformErrorCode - 1001]
                : platformErrorCode == -1009 ? TransportIssue.CONNECTION_TIMEOUT : TransportIssue.BLE_GATT_FAILURE;
        NativeCallbacks.onSessionFailure(token, link.transport, issue.getValue(), platformErrorCode, platformErrorCode != 0 ? 1 : 0);
        NativeCallbacks.onSessionState(token, 7);
        return 0;
    }

    /** Splits the packet stream into reply frames and scans (see the format above). */
    private static int packet(String deviceId, long token, byte[] payload) {
        Link link = linkFor(deviceId, token);
        if (link == null) {
            return 1;
        }
        List<byte[]> scans = new ArrayList<>();
        synchronized (link) {
            byte[] b = ByteBuffer.allocate(link.rest.length + payload.length).put(link.rest).put(payload).array();
            int i = 0;
            while (i < b.length) {
                if (link.scan == null && (b[i] & 0xFF) == 0xA5) {
                    if (b.length - i < 5 || b.length - i < 5 + (((b[i + 3] & 0xFF) << 8) | (b[i + 4] & 0xFF))) {
                        break;
                    }
                    byte[] frame = Arrays.copyOfRange(b, i, i + 5 + (((b[i + 3] & 0xFF) << 8) | (b[i + 4] & 0xFF)));
                    i += frame.length;
                    link.replies.put(frame[2] & 0xFF, frame);
                    link.notifyAll();
                } else {
                    if (link.scan == null) {
                        link.scan = new ByteArrayOutputStream();
                    }
                    link.scan.write(b[i++]);
                    byte[] scan = link.scan.toByteArray();
                    byte[] end = link.terminator;
                    if (scan.length >= end.length && Arrays.equals(Arrays.copyOfRange(scan, scan.length - end.length, scan.length), end)) {
                        link.scan = null;
                        scans.add(scan);
                    }
                }
            }
            link.rest = Arrays.copyOfRange(b, i, b.length);
        }
        for (byte[] raw : scans) {
            NativeCallbacks.onScanEvent(link.handle, System.currentTimeMillis(), 0,
                    Arrays.copyOf(raw, raw.length - link.terminator.length), raw);
        }
        return 0;
    }

    // ---- commands

    private static Link live(long handle, String operation) {
        Link link = links.get(handle);
        if (link == null) {
            throw new ScannerException(operation, 12, null);
        }
        return link;
    }

    /**
     * Writes one request frame and waits for its reply; every command is traced. CommandTrace's
     * fields rule: the third value is the duration, then acknowledged, request sent, response had.
     */
    private static byte[] command(Link link, String operation, CommandTraceKind kind, CapabilityEntry entry, int cmd,
                                  byte[] payload) {
        synchronized (link.busy) {
            long start = System.currentTimeMillis();
            int seq;
            synchronized (link) {
                seq = link.seq = link.seq % 255 + 1;
                link.replies.remove(seq);
            }
            byte[] request = ByteBuffer.allocate(5 + payload.length).put((byte) 0xA5).put((byte) cmd).put((byte) seq)
                    .putShort((short) payload.length).put(payload).array();
            boolean sent = link.transport == Catalog.BLE ? BleManager.writeForConnection(link.deviceId, link.handle, request)
                    : SppManager.writeForConnection(link.deviceId, link.handle, request);
            byte[] reply = null;
            synchronized (link) {
                long left;
                while (sent && !link.closed && (reply = link.replies.remove(seq)) == null
                        && (left = start + REPLY_TIMEOUT_MS - System.currentTimeMillis()) > 0) {
                    if (!await(link, left)) {
                        break;
                    }
                }
            }
            int status = reply == null || reply.length < 6 ? -1 : reply[5] & 0xFF;
            int code = !sent ? 7 : reply == null ? (link.closed ? 12 : 5) : status == 0 || (cmd == GET && status == 3) ? 0
                    : status == 1 ? 3 : status == 2 || status == 3 ? 1 : 11;
            byte[] data = reply == null ? new byte[0] : data(reply);
            NativeCallbacks.onCommandTrace(link.handle, start, System.currentTimeMillis() - start, link.transport, link.model,
                    kind.getValue(), code, code == 0, sent, reply != null, operation,
                    entry == null ? "" : entry.getEntryKey(), entry == null ? "" : entry.getSemanticKey(),
                    entry == null ? "" : entry.getDomainKey(),
                    (entry == null ? CapabilityEntrySource.SESSION : entry.getSource()).getValue(),
                    new String(payload, StandardCharsets.UTF_8), hex(request), new String(data, StandardCharsets.UTF_8),
                    reply == null ? "" : hex(reply));
            if (code != 0) {
                throw new ScannerException(operation, code, null);
            }
            return reply;
        }
    }

    private static boolean await(Object lock, long ms) {
        try {
            lock.wait(ms);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static byte[] keyed(String key, byte[] value) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(1 + k.length + value.length).put((byte) k.length).put(k).put(value).array();
    }

    private static byte[] data(byte[] reply) {
        return Arrays.copyOfRange(reply, Math.min(6, reply.length), reply.length);
    }

    /** Reply data read as records (length byte, bytes); the text is the records joined by line feeds. */
    private static CommandResponse response(byte[] reply) {
        byte[] data = data(reply);
        List<byte[]> records = new ArrayList<>();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length && i + 1 + (data[i] & 0xFF) <= data.length) {
            byte[] record = Arrays.copyOfRange(data, i + 1, i + 1 + (data[i] & 0xFF));
            if (!records.isEmpty()) {
                text.write('\n');
            }
            text.writeBytes(record);
            records.add(record);
            i += 1 + record.length;
        }
        return new CommandResponse(text.toByteArray(), hex(reply), true, records.size(), records, i == data.length);
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
