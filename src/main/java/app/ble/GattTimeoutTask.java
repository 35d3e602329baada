/*
 * Deferred action with three behaviours chosen by kind. Kinds 0 and 1 are the characteristic and
 * descriptor write timeouts. They fail the connection with -1009 only if the connection still has
 * the captured generation and BluetoothGatt. Any other kind, set to 2 by the session constructor,
 * pushes a synced time and timezone offset to native code for that session and returns the native
 * result.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

import com.weltetra.scannersdk.jni.ScannerJni;

import app.scanner.NativeLoader;
import app.scanner.session.ScannerSession;

import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GattTimeoutTask implements Function0<Object> {
    public final int kind;
    public final Object owner;
    public final Object gattOrDate;
    public final int generation;

    /**
     * Reuses the fields: gattOrDate holds the synced Date and generation holds the timezone offset
     * in minutes.
     */
    public GattTimeoutTask(ScannerSession scannerSession, Date syncedTime, int timezoneOffsetMinutes) {
        this.kind = 2;
        this.owner = scannerSession;
        this.gattOrDate = syncedTime;
        this.generation = timezoneOffsetMinutes;
    }

    public GattTimeoutTask(GattConnection gattConnection, int generation, BluetoothGatt gatt, int kind) {
        this.kind = kind;
        this.owner = gattConnection;
        this.generation = generation;
        this.gattOrDate = gatt;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                GattConnection gattConnection = (GattConnection) this.owner;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.gattOrDate;
                // A timeout that fires after a reconnect, or after the gatt was replaced, matches
                // neither check and is dropped.
                if (gattConnection.generation.get() == this.generation && gattConnection.gatt == bluetoothGatt) {
                    gattConnection.onConnectionFailed(bluetoothGatt, -1009, "characteristic write callback timeout generation=" + this.generation);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                GattConnection gattConnection = (GattConnection) this.owner;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.gattOrDate;
                if (gattConnection.generation.get() == this.generation && gattConnection.gatt == bluetoothGatt) {
                    gattConnection.onConnectionFailed(bluetoothGatt, -1009, "descriptor write callback timeout generation=" + this.generation);
                }
                return Unit.INSTANCE;
            }
            default: {
                ScannerSession scannerSession = (ScannerSession) this.owner;
                Date syncedTime = (Date) this.gattOrDate;
                int timezoneOffsetMinutes = this.generation;
                Object loadResult = NativeLoader.nativeLoadResult;
                long sessionId = scannerSession.sessionId;
                // Date.getTime gives milliseconds since the epoch, which are passed to native code
                // unchanged along with the offset.
                long time = syncedTime.getTime();
                return ScannerJni.INSTANCE.nativeSetRtcTimestamp(sessionId, time, timezoneOffsetMinutes);
            }
        }
    }
}
