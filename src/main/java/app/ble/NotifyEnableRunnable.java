/*
 * Enables notifications on the selected channel's notify characteristic and writes its client
 * configuration descriptor. It bails out if the connection has moved to another BluetoothGatt or
 * generation. It then walks the service, characteristic, local notification flag and descriptor,
 * reporting each missing piece to onSetupFailed with its own code. The descriptor write needs the
 * DESCRIPTOR slot from the connection's write gate. Once the write is accepted and scheduled with
 * a timeout, the slot stays held for ScannerGattCallback.onDescriptorWrite to release; otherwise
 * this method releases it before returning.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;

import app.ble.queue.GattOperationQueue;

import kotlin.jvm.internal.Intrinsics;

public final class NotifyEnableRunnable implements Runnable {
    public final GattConnection owner;
    public final BluetoothGatt gatt;
    public final int generation;
    public final BleGattChannel channel;

    public NotifyEnableRunnable(GattConnection gattConnection, BluetoothGatt bluetoothGatt, int generation, BleGattChannel bleGattChannel) {
        this.owner = gattConnection;
        this.gatt = bluetoothGatt;
        this.generation = generation;
        this.channel = bleGattChannel;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GattConnection gattConnection = this.owner;
        BluetoothGatt bluetoothGatt = this.gatt;
        int generation = this.generation;
        BleGattChannel bleGattChannel = this.channel;
        if (gattConnection.gatt != bluetoothGatt || gattConnection.generation.get() != generation) {
            return;
        }
        // Starts true because the Android 13 branch clears it only on a non-success status.
        boolean writeAccepted = true;
        try {
            BluetoothGattService service = bluetoothGatt.getService(bleGattChannel.serviceUuid);
            if (service == null) {
                gattConnection.onSetupFailed(bluetoothGatt, -1003, "scanner service missing during notify setup");
                return;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(bleGattChannel.notifyUuid);
            if (characteristic == null) {
                gattConnection.onSetupFailed(bluetoothGatt, -1004, "notify characteristic missing uuid=" + bleGattChannel.notifyUuid);
                return;
            }
            // setCharacteristicNotification only changes local routing of notifications; the
            // descriptor write below is what asks the device to send them.
            if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                gattConnection.onSetupFailed(bluetoothGatt, -1005, "setCharacteristicNotification returned false uuid=" + bleGattChannel.notifyUuid);
                return;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(gattConnection.clientConfigUuid);
            if (descriptor == null) {
                gattConnection.onSetupFailed(bluetoothGatt, -1006, "notify descriptor missing uuid=" + gattConnection.clientConfigUuid);
                return;
            }
            GattOperationQueue gattOperationQueue = gattConnection.writeSlotGate;
            GattOperationType gattOperationType = GattOperationType.DESCRIPTOR;
            // When acquire returns false the slot was never taken, so this path fails with -1007
            // and releases nothing.
            if (!gattOperationQueue.acquire(gattOperationType)) {
                gattConnection.onSetupFailed(bluetoothGatt, -1007, "timed out waiting for GATT descriptor write slot");
                return;
            }
            // True once the write is handed to tracking; the write slot is then kept for the callback.
            boolean tracked = false;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On Android 13 and later the value is passed directly and a status code comes
                    // back; a non-success status is itself used as the error code.
                    int writeStatus = bluetoothGatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (writeStatus != BluetoothStatusCodes.SUCCESS) {
                        writeAccepted = false;
                    }
                    if (!writeAccepted) {
                        gattConnection.onSetupFailed(bluetoothGatt, writeStatus, "writeDescriptor returned status=" + writeStatus);
                    }
                } else {
                    byte[] enableNotificationValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    Intrinsics.checkNotNullExpressionValue(enableNotificationValue, "ENABLE_NOTIFICATION_VALUE");
                    // Older releases need the value set on the descriptor object before the
                    // boolean writeDescriptor call.
                    descriptor.setValue(enableNotificationValue);
                    writeAccepted = bluetoothGatt.writeDescriptor(descriptor);
                    if (!writeAccepted) {
                        gattConnection.onSetupFailed(bluetoothGatt, -1007, "writeDescriptor returned false");
                    }
                }
                if (writeAccepted) {
                    tracked = true;
                    // Schedules a kind 1 GattTimeoutTask with the current generation, which
                    // matched this.generation on entry. A refused schedule clears tracked, reports
                    // -1007 and falls through to the release below.
                    if (!gattOperationQueue.schedule(gattOperationType, new GattTimeoutTask(gattConnection, gattConnection.generation.get(), bluetoothGatt, 1))) {
                        tracked = false;
                        gattConnection.onSetupFailed(bluetoothGatt, -1007, "descriptor write tracking was lost");
                    }
                }
            } catch (Throwable th) {
                // An exception thrown before tracking frees the slot so the gate is not left
                // occupied, then propagates to the outer catch or the caller.
                if (!tracked) {
                    gattConnection.writeSlotGate.release(GattOperationType.DESCRIPTOR);
                }
                throw th;
            }
            if (tracked) {
                return;
            }
            // Reached when the write was refused or could not be scheduled; the slot is freed
            // because no write is outstanding.
            gattOperationQueue.release(gattOperationType);
        } catch (SecurityException unused) {
            // Permission loss at any step of the setup, including getService, ends in -1005.
            gattConnection.onSetupFailed(bluetoothGatt, -1005, "Bluetooth permission revoked during notify setup");
        }
    }
}
