/*
 * Keeps the active BLE scan callback and stops that scan. stop and the callbacks in
 * ScanResultCallback all synchronise on this holder, so checking and clearing the field never
 * interleave. A second stop finds null and does nothing.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import com.weltetra.scannersdk.adapter.ble.BleManager;

import app.support.ErrorReporter;

public final class ScanCallbackHolder {
    public ScanResultCallback callback;

    public final synchronized void stop() {
        ScanResultCallback scanCallback = this.callback;
        if (scanCallback == null) return;
        this.callback = null;
        try {
            BluetoothAdapter adapter = BleManager.bluetoothAdapter();
            BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
    }
}
