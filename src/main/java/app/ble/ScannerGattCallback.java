package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import app.platform.bridge.CallbackAdapter;
import app.platform.bridge.HandlerHolder;
import app.platform.bridge.ServiceSupplier;
import app.platform.bridge.TaskRunnable;

import app.platform.scheduling.ScheduledTaskHandle;

import app.scanner.session.ScannerSdk;

import com.weltetra.scannersdk.adapter.ble.BleManager;
import com.weltetra.scannersdk.jni.ScannerJni;

import java.util.ArrayList;
import java.util.UUID;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Routes Android GATT callbacks to the owning GattConnection. Callbacks are checked against the
 * owner's current GATT object, because a replaced or closed GATT can still deliver them.
 */
public final class ScannerGattCallback extends BluetoothGattCallback {
    public final GattConnection owner;

    public ScannerGattCallback(GattConnection gattConnection) {
        this.owner = gattConnection;
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] bArr) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "gatt");
        Intrinsics.checkNotNullParameter(bluetoothGattCharacteristic, "characteristic");
        Intrinsics.checkNotNullParameter(bArr, "value");
        GattConnection.handleNotification(this.owner, bluetoothGatt, bluetoothGattCharacteristic, bArr);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
        UUID serviceUuid;
        Intrinsics.checkNotNullParameter(bluetoothGatt, "gatt");
        Intrinsics.checkNotNullParameter(bluetoothGattCharacteristic, "characteristic");
        // With no channel selected yet, the callback is ignored.
        BleGattChannel spec = this.owner.spec;
        if (spec != null) {
            BluetoothGattService service = bluetoothGattCharacteristic.getService();
            if (service != null) {
                serviceUuid = service.getUuid();
            } else {
                serviceUuid = null;
            }
            UUID uuid = bluetoothGattCharacteristic.getUuid();
            Intrinsics.checkNotNullExpressionValue(uuid, "getUuid(...)");
            // Only writes to the selected service's write characteristic hold a slot. Writes to
            // other characteristics are ignored.
            if (Intrinsics.areEqual(serviceUuid, spec.serviceUuid) && uuid.equals(spec.writeUuid)) {
                if (this.owner.gatt != bluetoothGatt) {
                    String message = "onCharacteristicWrite ignored stale callback device=" + this.owner.deviceId + " status=" + i;
                    Intrinsics.checkNotNullParameter(message, "message");
                    try {
                        Log.d("ScannerSdk", message);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    ScannerSdk.logMessage(message);
                    return;
                }
                // The slot is released before the status is looked at. This returns false when no
                // characteristic write was being tracked.
                boolean releaseSuccess = this.owner.writeSlotGate.release(GattOperationType.CHARACTERISTIC);
                String message2 = "onCharacteristicWrite device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + i + " uuid=" + bluetoothGattCharacteristic.getUuid() + " tracked=" + releaseSuccess;
                Intrinsics.checkNotNullParameter(message2, "message");
                try {
                    Log.d("ScannerSdk", message2);
                } catch (Throwable th2) {
                    ResultKt.createFailure(th2);
                }
                ScannerSdk.logMessage(message2);
                // A nonzero status fails the connection only when a tracked write was released. An
                // untracked callback is just logged.
                if (releaseSuccess && i != 0) {
                    this.owner.onConnectionFailed(bluetoothGatt, i != 0 ? i : -1008, "characteristic write callback failed status=" + i);
                }
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int i, int i2) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "gatt");
        // Callbacks for any other GATT object fall through to the stale-callback log at the end.
        if (this.owner.gatt == bluetoothGatt) {
            String message = "onConnectionStateChange device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + i + " newState=" + i2;
            Intrinsics.checkNotNullParameter(message, "message");
            try {
                Log.d("ScannerSdk", message);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            ScannerSdk.logMessage(message);
            // newState 0 is disconnected and 2 is connected, as in BluetoothProfile. Any other
            // state is only logged.
            if (i2 != 0) {
                if (i2 == 2) {
                    GattConnection gattConnection = this.owner;
                    boolean z = false;
                    // ready is cleared before discovery so that onDescriptorWrite can set it
                    // exactly once for this connection.
                    gattConnection.ready.set(false);
                    String deviceId = gattConnection.deviceId;
                    Intrinsics.checkNotNullParameter(deviceId, "deviceId");
                    String message3 = "BLE connected: ".concat(deviceId);
                    Intrinsics.checkNotNullParameter(message3, "message");
                    try {
                        Log.d("ScannerSdk", message3);
                    } catch (Throwable th2) {
                        ResultKt.createFailure(th2);
                    }
                    ScannerSdk.logMessage(message3);
                    // A SecurityException leaves z false, so it fails setup with -1001 just like a
                    // refused discovery.
                    try {
                        z = bluetoothGatt.discoverServices();
                    } catch (SecurityException unused) {
                    }
                    if (!z) {
                        this.owner.onSetupFailed(bluetoothGatt, -1001, "discoverServices returned false");
                        return;
                    }
                    return;
                }
                return;
            }
            // On disconnect, state is reset and the owner's reference is cleared only if it still
            // points at this GATT. Later callbacks from this object are then treated as stale.
            this.owner.resetState();
            GattConnection gattConnection2 = this.owner;
            if (gattConnection2.gatt == bluetoothGatt) {
                gattConnection2.gatt = null;
            }
            try {
                // close frees the platform handle. A failure here is caught so that the disconnect
                // notifications below still go out.
                bluetoothGatt.close();
            } catch (Throwable th3) {
                ResultKt.createFailure(th3);
            }
            GattConnection gattConnection3 = this.owner;
            String str = gattConnection3.deviceId;
            long j = gattConnection3.connectionId;
            Intrinsics.checkNotNullParameter(str, "deviceId");
            String message4 = "BLE disconnected: " + str + " platformError=" + i;
            Intrinsics.checkNotNullParameter(message4, "message");
            try {
                Log.d("ScannerSdk", message4);
            } catch (Throwable th4) {
                ResultKt.createFailure(th4);
            }
            ScannerSdk.logMessage(message4);
            // Both the BLE manager and native code are told about the disconnect, with the
            // platform status i passed as the error.
            BleManager.INSTANCE.onDisconnected(str, j);
            ScannerJni.INSTANCE.nativeOnBleDisconnectedForConnection(str, j, i);
            return;
        }
        String message5 = "onConnectionStateChange ignored stale callback device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + i + " newState=" + i2;
        Intrinsics.checkNotNullParameter(message5, "message");
        try {
            Log.d("ScannerSdk", message5);
        } catch (Throwable th5) {
            ResultKt.createFailure(th5);
        }
        ScannerSdk.logMessage(message5);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i) {
        UUID serviceUuid;
        Intrinsics.checkNotNullParameter(bluetoothGatt, "gatt");
        Intrinsics.checkNotNullParameter(bluetoothGattDescriptor, "descriptor");
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattDescriptor.getCharacteristic();
        // Only the client config descriptor on the selected notify characteristic is handled.
        if (bluetoothGattCharacteristic != null && Intrinsics.areEqual(bluetoothGattDescriptor.getUuid(), this.owner.clientConfigUuid)) {
            BleGattChannel spec = this.owner.spec;
            if (spec != null) {
                BluetoothGattService service = bluetoothGattCharacteristic.getService();
                if (service != null) {
                    serviceUuid = service.getUuid();
                } else {
                    serviceUuid = null;
                }
                UUID uuid = bluetoothGattCharacteristic.getUuid();
                Intrinsics.checkNotNullExpressionValue(uuid, "getUuid(...)");
                if (Intrinsics.areEqual(serviceUuid, spec.serviceUuid) && uuid.equals(spec.notifyUuid)) {
                    if (this.owner.gatt != bluetoothGatt) {
                        String message = "onDescriptorWrite ignored stale callback device=" + this.owner.deviceId + " status=" + i;
                        Intrinsics.checkNotNullParameter(message, "message");
                        try {
                            Log.d("ScannerSdk", message);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                        ScannerSdk.logMessage(message);
                        return;
                    }
                    boolean releaseSuccess = this.owner.writeSlotGate.release(GattOperationType.DESCRIPTOR);
                    String message2 = "onDescriptorWrite device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + i + " uuid=" + bluetoothGattDescriptor.getUuid() + " tracked=" + releaseSuccess;
                    Intrinsics.checkNotNullParameter(message2, "message");
                    try {
                        Log.d("ScannerSdk", message2);
                    } catch (Throwable th2) {
                        ResultKt.createFailure(th2);
                    }
                    ScannerSdk.logMessage(message2);
                    // Without a tracked descriptor write there is nothing to resolve, so the
                    // status is ignored.
                    if (!releaseSuccess) {
                        return;
                    }
                    if (i == 0) {
                        GattConnection gattConnection = this.owner;
                        // compareAndSet makes sure readiness is announced at most once per
                        // connection, even if this callback repeats.
                        if (gattConnection.ready.compareAndSet(false, true)) {
                            int generation = gattConnection.generation.get();
                            ((Handler) gattConnection.pendingQueue.getValue()).post(new GattCallbackRunnable(generation, 0, gattConnection, bluetoothGatt));
                            return;
                        }
                        return;
                    }
                    // A descriptor write failure goes through onSetupFailed, not
                    // onConnectionFailed.
                    this.owner.onSetupFailed(bluetoothGatt, i != 0 ? i : -1007, "notify descriptor write failed status=" + i);
                }
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt bluetoothGatt, int i, int i2) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "gatt");
        if (this.owner.gatt != bluetoothGatt) {
            return;
        }
        // A new MTU is stored only on success and only if it is at least 23, the BLE minimum.
        // Otherwise the earlier value stays.
        if (i2 == 0 && i >= 23) {
            this.owner.mtu = Integer.valueOf(i);
        }
        Object mtu = this.owner.mtu;
        String message = "BLE MTU changed status=" + i2 + " reported=" + i + " negotiated=" + String.valueOf(mtu == null ? "unknown" : mtu);
        Intrinsics.checkNotNullParameter(message, "message");
        try {
            Log.d("ScannerSdk", message);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        ScannerSdk.logMessage(message);
        // The MTU step is completed whether the change succeeded or not, so setup continues either
        // way.
        this.owner.handlerRelay.complete();
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int i) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "gatt");
        if (this.owner.gatt != bluetoothGatt) {
            String message = "onServicesDiscovered ignored stale callback device=" + this.owner.deviceId + " status=" + i;
            Intrinsics.checkNotNullParameter(message, "message");
            try {
                Log.d("ScannerSdk", message);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            ScannerSdk.logMessage(message);
            return;
        }
        String message2 = "onServicesDiscovered device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + i;
        Intrinsics.checkNotNullParameter(message2, "message");
        try {
            Log.d("ScannerSdk", message2);
        } catch (Throwable th2) {
            ResultKt.createFailure(th2);
        }
        ScannerSdk.logMessage(message2);
        if (i != 0) {
            // A nonzero status is reported as is.
            this.owner.onSetupFailed(bluetoothGatt, i != 0 ? i : -1002, "service discovery failed status=" + i);
            return;
        }
        // Pick the first known channel layout this device supports.
        CallbackAdapter matcher = new CallbackAdapter(1, bluetoothGatt, this.owner);
        ArrayList<?> candidates = BleUuids.services;
        int size = candidates.size();
        boolean z = false;
        Object match = null;
        for (int index = 0; index < size; index++) {
            Object candidate = candidates.get(index);
            if ((Boolean) matcher.invoke(candidate)) {
                match = candidate;
                break;
            }
        }
        BleGattChannel it = (BleGattChannel) match;
        if (it == null) {
            this.owner.onSetupFailed(bluetoothGatt, -1003, "no supported GATT channel with notify, CCCD and write characteristics");
            return;
        }
        // The selected channel gates the later write and descriptor callbacks, which ignore
        // everything until it is set.
        this.owner.spec = it;
        String message3 = "BLE GATT channel selected service=" + it.serviceUuid + " notify=" + it.notifyUuid + " write=" + it.writeUuid;
        Intrinsics.checkNotNullParameter(message3, "message");
        try {
            Log.d("ScannerSdk", message3);
        } catch (Throwable th3) {
            ResultKt.createFailure(th3);
        }
        ScannerSdk.logMessage(message3);
        int generation = this.owner.generation.get();
        MtuRequestState mtuRequestState = this.owner.handlerRelay;
        // Stored as the MTU state's pending step. This task is what posts notify setup.
        GattWriteTask requestMtu = new GattWriteTask(this.owner, bluetoothGatt, generation, it);
        ServiceSupplier loggerName = new ServiceSupplier(7);
        // Storing pending, requesting the MTU and scheduling the timeout all happen under one lock
        // on the MTU state.
        synchronized (mtuRequestState) {
            mtuRequestState.clear();
            // The token is read after clear() and given to the timeout task along with the request
            // it belongs to.
            long tag = mtuRequestState.token;
            mtuRequestState.pending = requestMtu;
            try {
                // A thrown SecurityException leaves z false, which counts as a refused request.
                z = bluetoothGatt.requestMtu(247);
            } catch (SecurityException unused) {
            }
            String message4 = "BLE MTU request requested=247 accepted=" + z;
            Intrinsics.checkNotNullParameter(message4, "message");
            try {
                Log.d("ScannerSdk", message4);
            } catch (Throwable th4) {
                ResultKt.createFailure(th4);
            }
            ScannerSdk.logMessage(message4);
            // If the request was accepted, the code waits up to 2000 ms for onMtuChanged.
            // timeoutHandle keeps the posted task so it can be cancelled.
            if (z) {
                if (mtuRequestState.pending != null) {
                    HandlerHolder handlerHolder = (HandlerHolder) mtuRequestState.handlerHolder;
                    ConnectionTask checker = new ConnectionTask(mtuRequestState, tag, loggerName);
                    Handler handler = (Handler) handlerHolder.handler;
                    TaskRunnable taskRunnable = new TaskRunnable(4, checker);
                    handler.postDelayed(taskRunnable, 2000L);
                    mtuRequestState.timeoutHandle = new ScheduledTaskHandle(handler, taskRunnable);
                    return;
                }
                return;
            }
            // If the request was refused, setup continues at once without a new MTU.
            mtuRequestState.complete();
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        Intrinsics.checkNotNullParameter(bluetoothGatt, "gatt");
        Intrinsics.checkNotNullParameter(bluetoothGattCharacteristic, "characteristic");
        byte[] value = bluetoothGattCharacteristic.getValue();
        if (value == null) {
            return;
        }
        GattConnection.handleNotification(this.owner, bluetoothGatt, bluetoothGattCharacteristic, value);
    }
}
