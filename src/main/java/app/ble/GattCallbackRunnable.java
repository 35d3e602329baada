/*
 * Runs on the connection's main handler after the notify descriptor write succeeds, and tells
 * native code that the connection is ready. It captures the connection generation and the
 * BluetoothGatt when it is posted. It does nothing if either has changed by the time it runs, so a
 * readiness signal from an earlier connection attempt cannot reach native code.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.weltetra.scannersdk.jni.ScannerJni;

import app.scanner.session.ScannerSdk;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 announces BLE readiness to native code.
 */
public final class GattCallbackRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final int generation;
    public final Object gatt;

    /**
     * Argument order differs from field order, with generation first. Only kind 0 has a branch in
     * run; any other kind does nothing.
     */
    public GattCallbackRunnable(int generation, int kind, Object owner, Object gatt) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.gatt = gatt;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                GattConnection gattConnection = (GattConnection) this.owner;
                int generation = this.generation;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.gatt;
                if (gattConnection.generation.get() == generation && gattConnection.gatt == bluetoothGatt) {
                    String deviceId = gattConnection.deviceId;
                    long connectionId = gattConnection.connectionId;
                    Intrinsics.checkNotNullParameter(deviceId, "deviceId");
                    String message = "BLE ready: ".concat(deviceId);
                    Intrinsics.checkNotNullParameter(message, "message");
                    // A throwing Log.d is swallowed, so the message still reaches
                    // ScannerSdk.logMessage and the native call below.
                    try {
                        Log.d("ScannerSdk", message);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    ScannerSdk.logMessage(message);
                    ScannerJni.INSTANCE.nativeOnBleReadyForConnection(deviceId, connectionId);
                }
                return;
            }
        }
    }
}
