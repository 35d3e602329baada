/*
 * Callable wrapper for two GATT steps. Kind 0 writes a byte array to a characteristic with the
 * given write type and returns the platform status from writeCharacteristic. Kind 1 is stored by
 * ScannerGattCallback as the pending MTU step. It posts a NotifyEnableRunnable to the connection's
 * main handler, so notification setup runs there with the captured generation and channel.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GattWriteTask implements Function0<Object> {
    public final int kind;
    public final BluetoothGatt gatt;
    public final Object target;
    public final Object payload;
    public final int param;

    public GattWriteTask(GattConnection gattConnection, BluetoothGatt bluetoothGatt, int generation, BleGattChannel bleGattChannel) {
        this.kind = 1;
        this.target = gattConnection;
        this.gatt = bluetoothGatt;
        this.param = generation;
        this.payload = bleGattChannel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                BluetoothGattCharacteristic bluetoothGattCharacteristic = (BluetoothGattCharacteristic) this.target;
                byte[] data = (byte[]) this.payload;
                int writeType = this.param;
                // This is the three-argument writeCharacteristic added in Android 13, which
                // returns an int status code rather than a boolean.
                return this.gatt.writeCharacteristic(bluetoothGattCharacteristic, data, writeType);
            }
            default: {
                GattConnection gattConnection = (GattConnection) this.target;
                BleGattChannel bleGattChannel = (BleGattChannel) this.payload;
                ((Handler) gattConnection.mainHandler.getValue()).post(new NotifyEnableRunnable(gattConnection, this.gatt, this.param, bleGattChannel));
                return Unit.INSTANCE;
            }
        }
    }

    public GattWriteTask(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data, int writeType) {
        this.kind = 0;
        this.gatt = gatt;
        this.target = characteristic;
        this.payload = data;
        this.param = writeType;
    }
}
