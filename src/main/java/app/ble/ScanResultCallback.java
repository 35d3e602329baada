/*
 * Receives LE scan results and turns each advertisement into the flat arrays that the native
 * discovery layer takes. Every callback locks the owning ScanCallbackHolder and acts only while
 * the holder still points at this instance, so anything arriving after the holder was cleared or
 * pointed elsewhere is ignored. A scan failure or a SecurityException ends the session. The first
 * reports an asynchronous failure and the second a permission denial.
 */
package app.ble;

import kotlin.collections.CollectionsKt;

import kotlin.collections.MapsKt;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import app.support.ErrorReporter;

import app.scanner.session.ScannerSdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import com.weltetra.scannersdk.jni.ScannerJni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ScanResultCallback extends ScanCallback {
    public final ScanCallbackHolder holder;

    public ScanResultCallback(ScanCallbackHolder holder) {
        this.holder = holder;
    }

    private static void logError(String message) {
        try {
            Log.e("ScannerSdk", message);
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
        ScannerSdk.logMessage(message);
    }

    @Override
    public final void onBatchScanResults(List results) {
        Intrinsics.checkNotNullParameter(results, "results");
        Iterator iterator = results.iterator();
        while (iterator.hasNext()) {
            onScanResult(0, (ScanResult) iterator.next());
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        ScanCallbackHolder callbackHolder = this.holder;
        synchronized (callbackHolder) {
            if (callbackHolder.callback == this) {
                callbackHolder.callback = null;
                ScannerJni.INSTANCE.nativeReportBleDiscoveryAsyncFailure(1, errorCode, false);
            }
        }
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        ScanCallbackHolder callbackHolder = this.holder;
        synchronized (callbackHolder) {
            if (callbackHolder.callback == this) {
                try {
                    BluetoothDevice device = result.getDevice();
                    if (device != null) {
                        String address = device.getAddress();
                        if (address != null) {
                            if (!(address.length() > 0)) {
                                address = null;
                            }
                            if (address != null) {
                                ScanRecord record = result.getScanRecord();
                                SparseArray<byte[]> manufacturerData = record != null ? record.getManufacturerSpecificData() : null;
                                int manufacturerCount = manufacturerData != null ? manufacturerData.size() : 0;
                                Map<ParcelUuid, byte[]> serviceData = record != null ? record.getServiceData() : null;
                                List serviceDataEntries = serviceData != null ? MapsKt.toList(serviceData) : CollectionsKt.emptyList();
                                String name = advertisedName(result, record);
                                Iterable serviceUuids = record != null ? record.getServiceUuids() : null;
                                if (serviceUuids == null) {
                                    serviceUuids = CollectionsKt.emptyList();
                                }
                                // collectionSizeOrDefault takes the size of a Collection, or 10
                                // for any other Iterable, and that number only sets the initial
                                // capacity.
                                ArrayList<String> serviceUuidStrings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(serviceUuids, 10));
                                for (ParcelUuid uuid : (Iterable<ParcelUuid>) serviceUuids) {
                                    serviceUuidStrings.add(String.valueOf(uuid.getUuid()));
                                }
                                String[] serviceUuidArray = serviceUuidStrings.toArray(new String[0]);
                                // keyAt(i) and valueAt(i) walk the same index order, so
                                // manufacturerIds[i] belongs with manufacturerPayloads[i].
                                int[] manufacturerIds = new int[manufacturerCount];
                                for (int idx = 0; idx < manufacturerCount; idx++) {
                                    Intrinsics.checkNotNull(manufacturerData);
                                    manufacturerIds[idx] = manufacturerData.keyAt(idx);
                                }

                                int rssi = result.getRssi();
                                // The RSSI is sent as read, and this flag marks the value 127 as
                                // not valid.
                                boolean rssiValid = result.getRssi() != 127;
                                // For a record without a name, the empty string is sent instead of
                                // null.
                                String recordName = record != null ? record.getDeviceName() : null;
                                if (recordName == null) {
                                    recordName = "";
                                }
                                byte[][] manufacturerPayloads = new byte[manufacturerCount][];
                                for (int idx = 0; idx < manufacturerCount; idx++) {
                                    Intrinsics.checkNotNull(manufacturerData);
                                    byte[] data = manufacturerData.valueAt(idx);
                                    Intrinsics.checkNotNullExpressionValue(data, "valueAt(...)");
                                    // Each manufacturer payload is sent as a copy of the array
                                    // taken from the SparseArray.
                                    byte[] copy = Arrays.copyOf(data, data.length);
                                    Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
                                    manufacturerPayloads[idx] = copy;
                                }
                                ArrayList<String> serviceDataUuids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(serviceDataEntries, 10));
                                for (Object entry : serviceDataEntries) {
                                    Pair pair = (Pair) entry;
                                    serviceDataUuids.add(String.valueOf(((ParcelUuid) pair.getFirst()).getUuid()));
                                }
                                String[] serviceDataUuidArray = serviceDataUuids.toArray(new String[0]);
                                ArrayList<byte[]> serviceDataPayloads = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(serviceDataEntries, 10));
                                for (Object entry : serviceDataEntries) {
                                    Pair pair = (Pair) entry;
                                    serviceDataPayloads.add((byte[]) pair.getSecond());
                                }
                                // Connectability is sent as 1 or 0.
                                ScannerJni.INSTANCE.nativeOnBleDiscoveryAdvertisement(address, name, serviceUuidArray, manufacturerIds, rssi, rssiValid, recordName, manufacturerPayloads, serviceDataUuidArray, serviceDataPayloads.toArray(new byte[0][]), result.isConnectable() ? 1 : 0);
                            }
                        }
                    }
                } catch (SecurityException exception) {
                    // stop locks the holder again while this thread already holds it. That is
                    // allowed because synchronized locks are reentrant. The scan is stopped before
                    // native code hears of the denial.
                    this.holder.stop();
                    ScannerJni.INSTANCE.nativeReportBleDiscoveryPermissionDenied();
                    logError("BLE scan permission revoked: " + exception.getMessage());
                }
            }
        }
    }

    /**
     * The device's name is used first. If it is null or empty, the scan record's name is used, and
     * failing that an empty string, so the result is never null.
     */
    private static String advertisedName(ScanResult scanResult, ScanRecord record) {
        String name = scanResult.getDevice().getName();
        if (name == null || !(name.length() > 0)) {
            name = null;
        }
        if (name == null) {
            name = record != null ? record.getDeviceName() : null;
            if (name == null) {
                name = "";
            }
        }
        return name;
    }
}
