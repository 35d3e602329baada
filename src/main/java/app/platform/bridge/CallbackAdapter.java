/*
 * Implements a one-argument Kotlin function that reports, as a boxed Boolean, whether a
 * BleGattChannel can be used on the BluetoothGatt held in owner. The GattConnection in target
 * supplies the client config descriptor UUID that the notify characteristic must carry. A missing
 * service or characteristic makes the result false rather than throwing.
 */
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

    public CallbackAdapter(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        // The switch has only a default branch, so every kind value runs the channel check.
        switch (this.kind) {
            default:
                // The cast throws ClassCastException if value is not a BleGattChannel.
                app.ble.BleGattChannel channel = (app.ble.BleGattChannel) value;
                BluetoothGattService service = ((BluetoothGatt) this.owner).getService(channel.serviceUuid);
                // When the service is absent, both characteristic lookups are skipped and stay
                // null, so the check below returns false.
                BluetoothGattCharacteristic notifyCharacteristic = service != null ? service.getCharacteristic(channel.notifyUuid) : null;
                BluetoothGattCharacteristic writeCharacteristic = service != null ? service.getCharacteristic(channel.writeUuid) : null;
                // Needs a notifiable characteristic with a client config descriptor and a writable one.
                return notifyCharacteristic != null && writeCharacteristic != null
                        && (notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        && notifyCharacteristic.getDescriptor(((GattConnection) this.target).clientConfigUuid) != null
                        && (writeCharacteristic.getProperties()
                                & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
        }
    }
}
