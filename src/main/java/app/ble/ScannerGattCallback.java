/*
 * Turns Android GATT callbacks into steps of the GattConnection it belongs to. Each callback first
 * compares the BluetoothGatt it receives with owner.gatt and only logs, or silently drops,
 * callbacks from a gatt that is no longer current. Setup runs in order. A connect starts service
 * discovery, and discovery picks a channel and requests an MTU, storing the notify setup as the
 * pending MTU step. The descriptor write callback then marks the connection ready and posts the
 * readiness announcement. A disconnect resets state, closes the gatt and informs BleManager and
 * native code. Incoming notifications from either onCharacteristicChanged variant go to
 * GattConnection.handleNotification.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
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
 * Holds no state besides owner; all connection state is read from and written to that
 * GattConnection, so one instance serves one connection object.
 */
public final class ScannerGattCallback extends BluetoothGattCallback {
    public final GattConnection owner;

    public ScannerGattCallback(GattConnection gattConnection) {
        this.owner = gattConnection;
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        Intrinsics.checkNotNullParameter(value, "value");
        // Android 13 and later deliver the value as a parameter; older releases call the
        // two-argument variant at the bottom.
        GattConnection.handleNotification(this.owner, gatt, characteristic, value);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID serviceUuid;
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        // Before a channel is selected spec is null and write callbacks are ignored, as are writes
        // to any characteristic other than the selected service's write characteristic.
        BleGattChannel spec = this.owner.spec;
        if (spec != null) {
            BluetoothGattService service = characteristic.getService();
            if (service != null) {
                serviceUuid = service.getUuid();
            } else {
                serviceUuid = null;
            }
            UUID uuid = characteristic.getUuid();
            Intrinsics.checkNotNullExpressionValue(uuid, "getUuid(...)");
            if (Intrinsics.areEqual(serviceUuid, spec.serviceUuid) && uuid.equals(spec.writeUuid)) {
                // A write callback from a gatt other than owner.gatt is only logged, so it cannot
                // release a slot held by the current connection.
                if (this.owner.gatt != gatt) {
                    String message = "onCharacteristicWrite ignored stale callback device=" + this.owner.deviceId + " status=" + status;
                    Intrinsics.checkNotNullParameter(message, "message");
                    try {
                        Log.d("ScannerSdk", message);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    ScannerSdk.logMessage(message);
                    return;
                }
                // release reports whether a CHARACTERISTIC write was being tracked, and that
                // result is logged as tracked. A write that was not tracked is logged but never
                // fails the connection.
                boolean releaseSuccess = this.owner.writeSlotGate.release(GattOperationType.CHARACTERISTIC);
                String callbackMessage = "onCharacteristicWrite device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + status + " uuid=" + characteristic.getUuid() + " tracked=" + releaseSuccess;
                Intrinsics.checkNotNullParameter(callbackMessage, "message");
                try {
                    Log.d("ScannerSdk", callbackMessage);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                ScannerSdk.logMessage(callbackMessage);
                // Only a tracked write with a non-success status fails the connection, using the
                // platform status as the error code; a successful callback just frees the slot for
                // the next write.
                if (releaseSuccess && status != BluetoothGatt.GATT_SUCCESS) {
                    this.owner.onConnectionFailed(gatt, status != BluetoothGatt.GATT_SUCCESS ? status : -1008, "characteristic write callback failed status=" + status);
                }
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        // State changes for any other gatt skip to the stale log at the end and change no
        // connection state.
        if (this.owner.gatt == gatt) {
            String message = "onConnectionStateChange device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + status + " newState=" + newState;
            Intrinsics.checkNotNullParameter(message, "message");
            try {
                Log.d("ScannerSdk", message);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            ScannerSdk.logMessage(message);
            // States other than connected and disconnected, such as connecting or disconnecting,
            // are only logged.
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    GattConnection gattConnection = this.owner;
                    boolean discoveryStarted = false;
                    // Clearing ready on each connect lets the compareAndSet in onDescriptorWrite
                    // announce readiness once for this connection.
                    gattConnection.ready.set(false);
                    String deviceId = gattConnection.deviceId;
                    Intrinsics.checkNotNullParameter(deviceId, "deviceId");
                    String connectedMessage = "BLE connected: ".concat(deviceId);
                    Intrinsics.checkNotNullParameter(connectedMessage, "message");
                    try {
                        Log.d("ScannerSdk", connectedMessage);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    ScannerSdk.logMessage(connectedMessage);
                    // A SecurityException leaves discoveryStarted false, so it fails setup with -1001
                    // just like a refused discovery.
                    try {
                        // Discovery results arrive in onServicesDiscovered. A false return means
                        // discovery was not started, so setup fails with -1001 here.
                        discoveryStarted = gatt.discoverServices();
                    } catch (SecurityException unused) {
                    }
                    if (!discoveryStarted) {
                        this.owner.onSetupFailed(gatt, -1001, "discoverServices returned false");
                        return;
                    }
                    return;
                }
                return;
            }
            // After resetState, the gatt is compared again before owner.gatt is cleared, so only a
            // reference still pointing at this gatt is nulled.
            this.owner.resetState();
            if (this.owner.gatt == gatt) {
                this.owner.gatt = null;
            }
            try {
                // close releases the platform client; a throw is swallowed so the disconnect is
                // still reported below.
                gatt.close();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            String deviceId = this.owner.deviceId;
            long connectionId = this.owner.connectionId;
            Intrinsics.checkNotNullParameter(deviceId, "deviceId");
            String disconnectedMessage = "BLE disconnected: " + deviceId + " platformError=" + status;
            Intrinsics.checkNotNullParameter(disconnectedMessage, "message");
            try {
                Log.d("ScannerSdk", disconnectedMessage);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            ScannerSdk.logMessage(disconnectedMessage);
            // Both the BLE manager and native code are told about the disconnect, with the
            // platform status passed as the error.
            BleManager.INSTANCE.onDisconnected(deviceId, connectionId);
            ScannerJni.INSTANCE.nativeOnBleDisconnectedForConnection(deviceId, connectionId, status);
            return;
        }
        String staleMessage = "onConnectionStateChange ignored stale callback device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + status + " newState=" + newState;
        Intrinsics.checkNotNullParameter(staleMessage, "message");
        try {
            Log.d("ScannerSdk", staleMessage);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        ScannerSdk.logMessage(staleMessage);
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        UUID serviceUuid;
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        // Only the client configuration descriptor of the selected channel's notify characteristic
        // is handled. Any other descriptor write, or one that arrives before spec is set, is
        // ignored.
        if (characteristic != null && Intrinsics.areEqual(descriptor.getUuid(), this.owner.clientConfigUuid)) {
            BleGattChannel spec = this.owner.spec;
            if (spec != null) {
                BluetoothGattService service = characteristic.getService();
                if (service != null) {
                    serviceUuid = service.getUuid();
                } else {
                    serviceUuid = null;
                }
                UUID uuid = characteristic.getUuid();
                Intrinsics.checkNotNullExpressionValue(uuid, "getUuid(...)");
                if (Intrinsics.areEqual(serviceUuid, spec.serviceUuid) && uuid.equals(spec.notifyUuid)) {
                    if (this.owner.gatt != gatt) {
                        String message = "onDescriptorWrite ignored stale callback device=" + this.owner.deviceId + " status=" + status;
                        Intrinsics.checkNotNullParameter(message, "message");
                        try {
                            Log.d("ScannerSdk", message);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                        ScannerSdk.logMessage(message);
                        return;
                    }
                    // A false release means no DESCRIPTOR write was tracked, so the callback is
                    // logged and then ignored.
                    boolean releaseSuccess = this.owner.writeSlotGate.release(GattOperationType.DESCRIPTOR);
                    String callbackMessage = "onDescriptorWrite device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + status + " uuid=" + descriptor.getUuid() + " tracked=" + releaseSuccess;
                    Intrinsics.checkNotNullParameter(callbackMessage, "message");
                    try {
                        Log.d("ScannerSdk", callbackMessage);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    ScannerSdk.logMessage(callbackMessage);
                    if (!releaseSuccess) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        GattConnection gattConnection = this.owner;
                        // compareAndSet lets the readiness post happen at most once until
                        // onConnectionStateChange clears ready again; further successful callbacks
                        // post nothing.
                        if (gattConnection.ready.compareAndSet(false, true)) {
                            int generation = gattConnection.generation.get();
                            ((Handler) gattConnection.mainHandler.getValue()).post(new GattCallbackRunnable(generation, 0, gattConnection, gatt));
                            return;
                        }
                        return;
                    }
                    // Any non-success status fails setup, with that status as the error code.
                    this.owner.onSetupFailed(gatt, status != BluetoothGatt.GATT_SUCCESS ? status : -1007, "notify descriptor write failed status=" + status);
                }
            }
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        if (this.owner.gatt != gatt) {
            return;
        }
        // 23 is the minimum ATT MTU in the Bluetooth specification. A failed report or a smaller
        // value leaves the previous value, possibly null, in place.
        if (status == BluetoothGatt.GATT_SUCCESS && mtu >= 23) {
            this.owner.mtu = Integer.valueOf(mtu);
        }
        Object negotiatedMtu = this.owner.mtu;
        // A null MTU is logged as unknown; for example, a failed first negotiation logs
        // negotiated=unknown.
        String message = "BLE MTU changed status=" + status + " reported=" + mtu + " negotiated=" + String.valueOf(negotiatedMtu == null ? "unknown" : negotiatedMtu);
        Intrinsics.checkNotNullParameter(message, "message");
        try {
            Log.d("ScannerSdk", message);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        ScannerSdk.logMessage(message);
        // The MTU request is completed on every callback for the current gatt, whatever the
        // status; this is the same call made when requestMtu is refused.
        this.owner.mtuRequest.complete();
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        if (this.owner.gatt != gatt) {
            String message = "onServicesDiscovered ignored stale callback device=" + this.owner.deviceId + " status=" + status;
            Intrinsics.checkNotNullParameter(message, "message");
            try {
                Log.d("ScannerSdk", message);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            ScannerSdk.logMessage(message);
            return;
        }
        String statusMessage = "onServicesDiscovered device=" + this.owner.deviceId + " generation=" + this.owner.generation.get() + " status=" + status;
        Intrinsics.checkNotNullParameter(statusMessage, "message");
        try {
            Log.d("ScannerSdk", statusMessage);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        ScannerSdk.logMessage(statusMessage);
        // A failed discovery ends setup, with the platform status as the error code.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            this.owner.onSetupFailed(gatt, status != BluetoothGatt.GATT_SUCCESS ? status : -1002, "service discovery failed status=" + status);
            return;
        }
        // Pick the first known channel layout this device supports.
        CallbackAdapter matcher = new CallbackAdapter(1, gatt, this.owner);
        ArrayList<?> candidates = BleUuids.services;
        int size = candidates.size();
        boolean mtuRequested = false;
        Object match = null;
        for (int index = 0; index < size; index++) {
            Object candidate = candidates.get(index);
            if ((Boolean) matcher.invoke(candidate)) {
                match = candidate;
                break;
            }
        }
        BleGattChannel channel = (BleGattChannel) match;
        if (channel == null) {
            // Without a matching entry spec is not assigned here, and setup fails with -1003.
            this.owner.onSetupFailed(gatt, -1003, "no supported GATT channel with notify, CCCD and write characteristics");
            return;
        }
        // spec is stored before the MTU request so the write and descriptor callbacks can match
        // against it.
        this.owner.spec = channel;
        String selectedMessage = "BLE GATT channel selected service=" + channel.serviceUuid + " notify=" + channel.notifyUuid + " write=" + channel.writeUuid;
        Intrinsics.checkNotNullParameter(selectedMessage, "message");
        try {
            Log.d("ScannerSdk", selectedMessage);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        ScannerSdk.logMessage(selectedMessage);
        int generation = this.owner.generation.get();
        MtuRequestState mtuRequestState = this.owner.mtuRequest;
        // Notify setup is not run here; it is stored as the pending step of the MTU request state.
        GattWriteTask notifySetup = new GattWriteTask(this.owner, gatt, generation, channel);
        // Passed only to the ConnectionTask created below.
        ServiceSupplier timeoutLogger = new ServiceSupplier(7);
        // The lock covers clearing the state, reading the token, storing the pending step,
        // requesting the MTU and arming the timeout, so other code synchronized on the same state
        // never sees these steps half done.
        synchronized (mtuRequestState) {
            mtuRequestState.clear();
            // The token read after clear is captured by the timeout task to identify this request.
            long token = mtuRequestState.token;
            mtuRequestState.pending = notifySetup;
            try {
                // A thrown SecurityException leaves mtuRequested false, which counts as a refused
                // request.
                mtuRequested = gatt.requestMtu(247);
            } catch (SecurityException unused) {
            }
            String mtuMessage = "BLE MTU request requested=247 accepted=" + mtuRequested;
            Intrinsics.checkNotNullParameter(mtuMessage, "message");
            try {
                Log.d("ScannerSdk", mtuMessage);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            ScannerSdk.logMessage(mtuMessage);
            if (mtuRequested) {
                // If pending has already been cleared, no timeout is scheduled.
                if (mtuRequestState.pending != null) {
                    HandlerHolder handlerHolder = mtuRequestState.handlerHolder;
                    ConnectionTask timeoutTask = new ConnectionTask(mtuRequestState, token, timeoutLogger);
                    Handler handler = handlerHolder.handler;
                    TaskRunnable taskRunnable = new TaskRunnable(4, timeoutTask);
                    // The timeout task is posted 2000 ms later, and its handle is kept in
                    // timeoutHandle.
                    handler.postDelayed(taskRunnable, 2000L);
                    mtuRequestState.timeoutHandle = new ScheduledTaskHandle(handler, taskRunnable);
                    return;
                }
                return;
            }
            // A refused request completes the MTU state at once, since a refused requestMtu
            // produces no onMtuChanged callback.
            mtuRequestState.complete();
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Intrinsics.checkNotNullParameter(gatt, "gatt");
        Intrinsics.checkNotNullParameter(characteristic, "characteristic");
        byte[] value = characteristic.getValue();
        // The deprecated two-argument callback reads the value from the characteristic; a null
        // value is dropped.
        if (value == null) {
            return;
        }
        GattConnection.handleNotification(this.owner, gatt, characteristic, value);
    }
}
