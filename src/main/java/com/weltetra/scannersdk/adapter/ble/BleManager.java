/*
 * Keeps process-wide Bluetooth state in static fields: the application context, a scan callback
 * holder and one GATT connection per device address. initialize must run first; bluetoothAdapter
 * throws when the context is unset, and so do the permission checks on API 31 and above.
 * Connections are tagged with a connection id, and the ...ForConnection methods act only when the
 * stored connection's id matches, so calls for a replaced connection are ignored; plain connect
 * and write use id 0. A failed scan start is reported to native code through ScannerJni, logged,
 * and returned as 8, otherwise 0.
 */
package com.weltetra.scannersdk.adapter.ble;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Result;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import app.scanner.DeviceSequenceTracker;

import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.DeviceModelId;

import kotlin.ResultKt;

import app.scanner.session.ScannerSdk;

import app.ble.GattConnection;
import app.ble.ScanCallbackHolder;
import app.ble.ScanResultCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

// GATT 연결 관리 및 BLE 스캔을 담당하는 싱글톤.
public final class BleManager {
    /**
     * Application context set once by initialize, so no activity is held; the permission checks
     * and new connections read it.
     */
    private static Context appContext;
    /**
     * Set by the first initialize; later calls return at once and keep the first context.
     */
    private static boolean initialized;
    /**
     * Null until initialize; startScanForDiscovery then reports the scanner as unavailable and
     * returns 8.
     */
    private static ScanCallbackHolder scanner;

    public static final BleManager INSTANCE = new BleManager();

    /**
     * Gates each connect: an id the tracker does not accept for the device makes
     * connectForConnection fail before the current connection is touched.
     */
    private static final DeviceSequenceTracker connectionIds = new DeviceSequenceTracker();

    // device id 별로 하나의 GATT 연결만 허용합니다.
    private static final LinkedHashMap<String, GattConnection> connections = new LinkedHashMap<>();

    /**
     * All state and methods are static; INSTANCE is only a reference.
     */
    private BleManager() {
    }

    /**
     * Returns null when connect permission is missing, the system service is not a
     * BluetoothManager, or it has no adapter.
     */
    public static final BluetoothAdapter bluetoothAdapter() {
        BluetoothAdapter adapter;
        // BLUETOOTH_CONNECT 권한이 없으면 어댑터를 조회하지 않습니다.
        if (!hasBluetoothConnectPermission()) return null;
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
        // "bluetooth" is the value of Context.BLUETOOTH_SERVICE.
        Object systemService = context.getSystemService("bluetooth");
        android.bluetooth.BluetoothManager bluetoothManager = systemService instanceof android.bluetooth.BluetoothManager ? (android.bluetooth.BluetoothManager) systemService : null;
        if (bluetoothManager == null || (adapter = bluetoothManager.getAdapter()) == null) {
            return null;
        }
        return adapter;
    }

    // deviceId에 대응하는 GATT 연결 생성. 중복 연결 방지를 위해 기존 연결을 먼저 정리합니다.
    // 연결 ID 0으로 connectForConnection을 호출하는 호환 진입점입니다.
    public static final synchronized boolean connect(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        return connectForConnection(deviceId, 0L);
    }

    /**
     * Returns false on missing permission, no or disabled adapter, an address getRemoteDevice
     * rejects, or a refused id. Otherwise the old connection is closed and removed before the new
     * one connects, and the new one is stored only if connect returns true, so with id 3 stored, a
     * failing call with id 7 leaves the device with no entry.
     */
    public static final synchronized boolean connectForConnection(String deviceId, long connectionId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        if (!hasBluetoothConnectPermission()) return false;
        BluetoothAdapter adapter = bluetoothAdapter();
        if (adapter == null) return false;
        if (!adapter.isEnabled()) return false;
        BluetoothDevice remoteDevice;
        try {
            // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
            // Bluetooth hardware address, which becomes false here.
            remoteDevice = adapter.getRemoteDevice(deviceId);
            Intrinsics.checkNotNull(remoteDevice);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Checked before the previous connection is removed, so a rejected id leaves it open.
        if (!connectionIds.updateSequence(deviceId, connectionId)) return false;
        GattConnection previous = connections.remove(deviceId);
        if (previous != null) previous.closeGatt();
        Context context = appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
            throw null;
        }
        GattConnection gattConnection = new GattConnection(context, remoteDevice, deviceId, connectionId);
        if (!gattConnection.connect()) {
            return false;
        }
        connections.put(deviceId, gattConnection);
        return true;
    }

    public static final synchronized void disconnect(String deviceId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        // 연결 해제 중 발생한 예외는 호출자에게 전파하지 않습니다.
        try {
            // Removes whatever connection is stored, whatever its id.
            GattConnection removed = connections.remove(deviceId);
            if (removed == null) return;
            removed.closeGatt();
        } catch (Throwable e) {
            // The failure object is discarded, so any error from closing is dropped.
            ResultKt.createFailure(e);
        }
    }

    public static final synchronized void disconnectForConnection(String deviceId, long connectionId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        GattConnection gattConnection = connections.get(deviceId);
        if (gattConnection == null) return;
        // A call carrying another id does nothing: with id 5 stored,
        // disconnectForConnection(device, 4) returns without closing.
        if (gattConnection.connectionId != connectionId) return;
        // Removed before closeGatt, so the entry is gone even if closing throws.
        connections.remove(deviceId);
        // 연결 해제 중 발생한 예외는 호출자에게 전파하지 않습니다.
        try {
            gattConnection.closeGatt();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
    }

    /**
     * Drops the matching entry without calling closeGatt, and ignores ids that do not match.
     */
    public static final synchronized void onDisconnected(String deviceId, long connectionId) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        GattConnection gattConnection = connections.get(deviceId);
        if (gattConnection == null) return;
        if (gattConnection.connectionId != connectionId) return;
        connections.remove(deviceId);
    }

    public static final boolean hasBluetoothConnectPermission() {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API 31, so older
        // versions always pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        Context context = appContext;
        if (context != null) {
            return context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    public static final boolean hasBluetoothScanPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        Context context = appContext;
        if (context != null) {
            return context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        throw null;
    }

    public static final void initialize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (initialized) return;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        appContext = applicationContext;
        Intrinsics.checkNotNullParameter(INSTANCE, "bleManager");
        scanner = new ScanCallbackHolder();
        initialized = true;
    }

    public static final boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = bluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Returns 0 when a scan was started or one is already running, since an existing callback
     * skips every start step, and 8 for any failure. Permissions are checked once before building
     * filters and again under the holder's lock just before starting.
     */
    public static final int startScanForDiscovery(String[] serviceUuids, int modelId) {
        Intrinsics.checkNotNullParameter(serviceUuids, "serviceUuids");
        if (!hasBluetoothScanPermission() || !hasBluetoothConnectPermission()) {
            ScannerJni.INSTANCE.nativeReportBleDiscoveryPermissionDenied();
            try {
                Log.e("ScannerSdk", "BLE scan unavailable: required Bluetooth permission is not granted");
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            ScannerSdk sdkLog = ScannerSdk.INSTANCE;
            ScannerSdk.logMessage("BLE scan unavailable: required Bluetooth permission is not granted");
            return 8;
        }
        DeviceModelId selectedModelId = DeviceModelId.Companion.fromValue(modelId);
        ArrayList filters = new ArrayList();
        int length = serviceUuids.length;
        int index = 0;
        while (index < length) {
            String uuidString = serviceUuids[index];
            // 잘못된 UUID 문자열은 건너뜁니다.
            Object parsed;
            try {
                parsed = UUID.fromString(uuidString);
            } catch (Throwable e) {
                parsed = ResultKt.createFailure(e);
            }
            // A string UUID.fromString rejects ends as null and is left out, so ["bad", one valid
            // UUID] gives one filter.
            if (parsed instanceof Result.Failure) parsed = null;
            UUID uuid = (UUID) parsed;
            // Each valid UUID becomes a service filter for the scan; with none the scan is unfiltered.
            if (uuid != null) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
            index++;
        }
        // Without initialize there is no holder, so this fails before taking any lock.
        ScanCallbackHolder scanCallbackHolder = scanner;
        if (scanCallbackHolder == null) {
            ScannerJni.INSTANCE.nativeReportBleDiscoveryUnavailable(isBluetoothEnabled(), false);
            try {
                Log.e("ScannerSdk", "BLE scan start failed: scanner is not initialized");
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            ScannerSdk sdkLog = ScannerSdk.INSTANCE;
            ScannerSdk.logMessage("BLE scan start failed: scanner is not initialized");
            return 8;
        }
        int scanError = 0;
        // Holding the holder's lock makes checking the callback and starting one step, so two
        // concurrent callers of this method cannot both start a scan.
        synchronized (scanCallbackHolder) {
            Intrinsics.checkNotNullParameter(selectedModelId, "selectedModelId");
            if (scanCallbackHolder.callback == null) {
                // 스캔 시작 직전에 두 필수 권한을 다시 확인합니다.
                if (!hasBluetoothScanPermission() || !hasBluetoothConnectPermission()) {
                    ScannerJni.INSTANCE.nativeReportBleDiscoveryPermissionDenied();
                    scanError = 8;
                } else if (!isBluetoothEnabled()) {
                    ScannerJni.INSTANCE.nativeReportBleDiscoveryUnavailable(false, true);
                    scanError = 8;
                } else {
                    BluetoothAdapter adapter = bluetoothAdapter();
                    BluetoothLeScanner bluetoothLeScanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
                    if (bluetoothLeScanner == null) {
                        ScannerJni.INSTANCE.nativeReportBleDiscoveryUnavailable(true, false);
                        scanError = 8;
                    } else {
                        ScanResultCallback scanResultCallback = new ScanResultCallback(scanCallbackHolder);
                        // Stored before startScan so the holder counts as scanning; a
                        // SecurityException clears it again so a later call can retry.
                        scanCallbackHolder.callback = scanResultCallback;
                        try {
                            BluetoothAdapter bluetoothAdapter = bluetoothAdapter();
                            // Adapters that support extended advertising scan extended as well as
                            // legacy advertisements on all supported PHYs; others scan legacy
                            // advertisements only.
                            boolean extendedSupported = bluetoothAdapter != null && bluetoothAdapter.isLeExtendedAdvertisingSupported();
                            // Low-latency mode with report delay 0 delivers each matching
                            // advertisement at once instead of batching.
                            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0L).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                            settingsBuilder.setLegacy(!extendedSupported);
                            if (extendedSupported) {
                                settingsBuilder.setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED);
                            }
                            ScanSettings settings = settingsBuilder.build();
                            bluetoothLeScanner.startScan(filters, settings, scanResultCallback);
                        } catch (SecurityException e) {
                            scanCallbackHolder.callback = null;
                            ScannerJni.INSTANCE.nativeReportBleDiscoveryPermissionDenied();
                            scanError = 8;
                        }
                    }
                }
            }
        }
        // Only failures from inside the lock reach here; the earlier returns log their own
        // message.
        if (scanError != 0) {
            String message = "BLE scan start failed with error=" + scanError;
            Intrinsics.checkNotNullParameter(message, "message");
            try {
                Log.e("ScannerSdk", message);
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
            ScannerSdk sdkLog = ScannerSdk.INSTANCE;
            ScannerSdk.logMessage(message);
        }
        return scanError;
    }

    /**
     * Does nothing before initialize.
     */
    public static final void stopScan() {
        ScanCallbackHolder scanCallbackHolder = scanner;
        if (scanCallbackHolder != null) {
            scanCallbackHolder.stop();
        }
    }

    /**
     * Reaches only a connection stored with id 0, such as one opened by connect.
     */
    public static final synchronized boolean write(String deviceId, byte[] data) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(data, "data");
        return writeForConnection(deviceId, 0L, data);
    }

    public static final synchronized boolean writeForConnection(String deviceId, long connectionId, byte[] data) {
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(data, "data");
        // Refused without connect permission, without a stored connection, or when the stored
        // connection has another id; otherwise writeCharacteristic's result is returned.
        if (!hasBluetoothConnectPermission()) return false;
        GattConnection gattConnection = connections.get(deviceId);
        if (gattConnection == null) return false;
        if (gattConnection.connectionId != connectionId) return false;
        return gattConnection.writeCharacteristic(data);
    }
}
