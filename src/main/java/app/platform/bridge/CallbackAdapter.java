package app.platform.bridge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import app.ble.GattConnection;

import kotlin.jvm.functions.Function1;

/**
 * Kind 1 checks a BLE channel against a connected GATT and returns a Boolean.
 */
public final class CallbackAdapter implements Function1<Object, Object> {
    public final int kind;
    public final Object owner;
    public final Object target;

    public CallbackAdapter(int i, Object obj, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.kind) {
            default:
                app.ble.BleGattChannel binding = (app.ble.BleGattChannel) object;
                // A missing service leaves both characteristics null, so the check returns false.
                BluetoothGattService attempts = ((BluetoothGatt) this.owner).getService(binding.serviceUuid);
                BluetoothGattCharacteristic binding2 = attempts != null ? attempts.getCharacteristic(binding.notifyUuid) : null;
                BluetoothGattCharacteristic binding3 = attempts != null ? attempts.getCharacteristic(binding.writeUuid) : null;
                // Needs a notifiable characteristic with a client config descriptor and a writable one.
                return binding2 != null && binding3 != null
                        && (binding2.getProperties() & 16) != 0
                        && binding2.getDescriptor(((GattConnection) this.target).clientConfigUuid) != null
                        && (binding3.getProperties() & 12) != 0;
        }
    }
}
