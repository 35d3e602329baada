/*
 * Holds one Bluetooth LE GATT link to a device and passes its lifecycle and data on to BleManager
 * and the native ScannerJni layer. connect opens the link with a ScannerGattCallback built around
 * this object. writeCharacteristic sends bytes through the current channel spec after taking a
 * slot from writeSlotGate. handleNotification forwards packets from the notify characteristic.
 * Teardown runs through resetState, which bumps generation, clears MTU, spec and ready, and
 * empties the write queue under its lock. The volatile gatt field works as an identity check:
 * disconnects and notifications for a BluetoothGatt that no longer matches it are ignored, and
 * writes that find it changed fail.
 */
package app.ble;

import app.platform.bridge.ByteFormatter;
import app.platform.bridge.HandlerHolder;
import app.platform.bridge.ServiceSupplier;

import app.platform.scheduling.ScheduledTaskHandle;

import app.platform.bridge.TaskRunnable;

import kotlin.Lazy;
import kotlin.LazyKt;

import app.ble.queue.GattOperationQueue;

import kotlin.jvm.internal.Intrinsics;

import app.support.ErrorReporter;

import app.scanner.session.ScannerSdk;

import app.scanner.ScannerUtils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weltetra.scannersdk.adapter.ble.BleManager;
import com.weltetra.scannersdk.jni.ScannerJni;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class GattConnection {
    public final Context context;
    public final BluetoothDevice device;
    public final String deviceId;
    public final long connectionId;

    /**
     * Set back to false on each resetState.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Incremented by each resetState. writeCharacteristic copies its current value into the write
     * timeout task, so after any later reset that copy no longer matches.
     */
    public final AtomicInteger generation = new AtomicInteger(0);
    public final Lazy mainHandler = LazyKt.lazy(new ServiceSupplier(6));
    /**
     * Its lock guards timeoutHandle, pendingType, inFlight and completedEarly, and slotFreed is
     * the condition that writers wait on. resetState clears all of these under that lock.
     */
    public final GattOperationQueue writeSlotGate;
    public final MtuRequestState mtuRequest;
    public final UUID clientConfigUuid =
            UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    public final ScannerGattCallback gattCallback;

    /**
     * Replaced by connect and set to null on teardown. It is volatile so threads other than the
     * writer see the latest link when they compare identity.
     */
    public volatile BluetoothGatt gatt;
    /**
     * Holds the service, write and notify UUIDs. It is null after each reset, and while it is null
     * writes return false and notifications are not forwarded.
     */
    public volatile BleGattChannel spec;
    /**
     * Null after each reset. Notification logs then print "unknown".
     */
    public volatile Integer mtu;

    public GattConnection(Context context, BluetoothDevice device, String deviceId, long connectionId) {
        // Both the write queue and the MTU request state share one main-thread handler.
        HandlerHolder handlerHolder = new HandlerHolder(4, new Handler(Looper.getMainLooper()));
        this.context = context;
        this.device = device;
        this.deviceId = deviceId;
        this.connectionId = connectionId;
        this.writeSlotGate = new GattOperationQueue(handlerHolder);
        this.mtuRequest = new MtuRequestState(handlerHolder);
        this.gattCallback = new ScannerGattCallback(this);
    }

    /**
     * Logs at error level to logcat and then to ScannerSdk.logMessage. If Log throws, the
     * Throwable is reported and the message still reaches ScannerSdk.logMessage.
     */
    private static void logError(String message) {
        try {
            Log.e("ScannerSdk", message);
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
        ScannerSdk.logMessage(message);
    }

    /**
     * Same two sinks as logError, but at debug level.
     */
    private static void logDebug(String message) {
        try {
            Log.d("ScannerSdk", message);
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
        ScannerSdk.logMessage(message);
    }

    /**
     * Resets first so nothing left over from an earlier link carries into the new one, then opens
     * an LE link with autoConnect false. It returns false if connectGatt throws SecurityException
     * or returns null. A true result only means the attempt started, not that the link is up.
     */
    public final boolean connect() {
        resetState();
        try {
            gatt = device.connectGatt(context, false, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            logError("BLE connect failed: " + msg);
            gatt = null;
        }
        if (gatt == null) {
            logError("BLE connect failed device=" + deviceId + " reason=connectGatt-null");
            return false;
        }
        return true;
    }

    /**
     * The field is cleared before disconnect and close, so later callbacks carrying the old object
     * fail the identity checks in onGattDisconnected and handleNotification.
     */
    public final void closeGatt() {
        resetState();
        BluetoothGatt currentGatt = gatt;
        gatt = null;
        try {
            if (currentGatt != null) {
                currentGatt.disconnect();
            }
            if (currentGatt != null) {
                currentGatt.close();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Calls for a BluetoothGatt other than the current one are ignored, so a late callback from an
     * old link cannot tear down a newer one. For the current link it resets, disconnects and
     * closes that object, then reports platformError to BleManager and to native code. A failure
     * in disconnect or close is reported and does not stop those reports.
     */
    public final void onGattDisconnected(BluetoothGatt gatt, int platformError) {
        if (this.gatt != gatt) return;
        resetState();
        // The field is cleared before disconnect, so a disconnect callback delivered inside that
        // call is seen as stale and the loss is reported once, below.
        this.gatt = null;
        try {
            gatt.disconnect();
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
        if (gatt != null) {
            if (this.gatt == gatt) {
                this.gatt = null;
            }
            try {
                gatt.close();
            } catch (Throwable e) {
                ErrorReporter.report(e);
            }
        }
        logDebug("BLE disconnected: " + deviceId + " platformError=" + platformError);
        BleManager.INSTANCE.onDisconnected(deviceId, connectionId);
        ScannerJni.INSTANCE.nativeOnBleDisconnectedForConnection(deviceId, connectionId, platformError);
    }

    /**
     * Runs before connect, on close and on link loss. Besides clearing the link state, it empties
     * the write gate and wakes any thread waiting for the slot.
     */
    public final void resetState() {
        generation.incrementAndGet();
        mtuRequest.clear();
        mtu = null;
        spec = null;
        ready.set(false);
        GattOperationQueue queue = this.writeSlotGate;
        ReentrantLock lock = queue.lock;
        // Taking the queue's own lock makes the clearing atomic for every other holder of that
        // lock.
        lock.lock();
        try {
            // Cancel any pending write timeout and wake up waiters for the write slot.
            ScheduledTaskHandle timeoutHandle = queue.timeoutHandle;
            if (timeoutHandle != null) {
                // Removes the pending timeout task from its handler so it cannot fire for the slot
                // being cleared.
                timeoutHandle.handler.removeCallbacks((TaskRunnable) timeoutHandle.task);
            }
            queue.timeoutHandle = null;
            queue.pendingType = null;
            queue.inFlight = false;
            queue.completedEarly = null;
            queue.slotFreed.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Logs, then runs the same teardown as an ordinary disconnect. It differs from onSetupFailed
     * only in the log text.
     */
    public final void onConnectionFailed(BluetoothGatt gatt, int platformError, String reason) {
        logError("BLE connection failed device=" + deviceId + " reason=" + reason + " error=" + platformError);
        onGattDisconnected(gatt, platformError);
    }

    public final void onSetupFailed(BluetoothGatt gatt, int platformError, String reason) {
        logError("BLE setup failed device=" + deviceId + " reason=" + reason + " error=" + platformError);
        onGattDisconnected(gatt, platformError);
    }

    /**
     * Write path used below API 33. It sets the write type and value on the characteristic object,
     * then asks the platform to queue the write. It returns the platform's acceptance flag, and a
     * rejection is logged with the UUID, the properties in hex and the write type.
     */
    public final boolean writeCharacteristicOnce(
            BluetoothGatt currentGatt,
            BluetoothGattCharacteristic writeCharacteristic,
            byte[] bytes,
            int selectedWriteType
    ) {
        writeCharacteristic.setWriteType(selectedWriteType);
        writeCharacteristic.setValue(bytes);
        boolean accepted = currentGatt.writeCharacteristic(writeCharacteristic);
        if (!accepted) {
            UUID writeUuid = writeCharacteristic.getUuid();
            int writeProperties = writeCharacteristic.getProperties();
            logError(
                    "BLE write failed device=" + deviceId
                            + " reason=platform-write-rejected status=false"
                            + " uuid=" + writeUuid
                            + " properties=0x" + Integer.toHexString(writeProperties)
                            + " writeType=" + selectedWriteType);
        }
        return accepted;
    }

    /**
     * Writes one packet to the channel's write characteristic and returns whether the platform
     * accepted it. Checks run in this order: link, spec, service, characteristic. Then a write
     * type is chosen, a slot is acquired, and the link is checked again. Once the slot is held, an
     * accepted write that is tracked keeps it, and every other outcome releases it before
     * returning or rethrowing.
     */
    public final boolean writeCharacteristic(byte[] bytes) {
        BluetoothGatt currentGatt = gatt;
        if (currentGatt == null) {
            logError("BLE write failed device=" + deviceId + " reason=gatt-null");
            return false;
        }
        BleGattChannel channel = spec;
        if (channel == null) return false;
        BluetoothGattService service = currentGatt.getService(channel.serviceUuid);
        if (service == null) {
            logError("BLE write failed device=" + deviceId + " reason=service-missing expected=" + channel.serviceUuid);
            return false;
        }
        BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(channel.writeUuid);
        if (writeCharacteristic == null) {
            logError("BLE write failed device=" + deviceId + " reason=write-characteristic-missing uuid=" + channel.writeUuid);
            return false;
        }
        int properties = writeCharacteristic.getProperties();
        // Acknowledged writes are preferred. For example, properties 0x0C carry both WRITE and
        // WRITE_NO_RESPONSE and get WRITE_TYPE_DEFAULT. If neither bit is set, the default stays
        // and only a log line records it.
        int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        } else if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        } else {
            logError(
                    "BLE write characteristic has no writable property device=" + deviceId
                            + " uuid=" + writeCharacteristic.getUuid()
                            + " properties=0x" + Integer.toHexString(properties));
        }
        GattOperationType operationType = GattOperationType.CHARACTERISTIC;
        // If the slot cannot be acquired, the whole connection is torn down with error -1010, not
        // just this write.
        if (!writeSlotGate.acquire(operationType)) {
            logError("BLE write failed device=" + deviceId + " reason=gatt-write-slot-timeout");
            onConnectionFailed(currentGatt, -1010, "timed out waiting for characteristic write slot");
            return false;
        }
        // The wait for a slot can span a reconnect. If gatt changed meanwhile, the slot is handed
        // back and nothing is sent using objects from the old link.
        if (gatt != currentGatt) {
            writeSlotGate.release(operationType);
            logError("BLE write failed device=" + deviceId + " reason=connection-changed-before-write");
            return false;
        }
        // Set once the write was issued; the slot is then kept instead of released here.
        boolean started = false;
        boolean accepted;
        try {
            try {
                // From API 33 the write goes through ErrorReporter.retryOnBusy. Its result carries
                // status and attemptCount, and only GATT_SUCCESS counts as accepted. A success
                // that took more than one attempt is logged at debug level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    GattWriteTask writeTask = new GattWriteTask(currentGatt, writeCharacteristic, bytes, writeType);
                    GattWriteAttemptResult result = ErrorReporter.retryOnBusy(writeTask, new ByteFormatter(12));
                    int status = result.status;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        int attemptCount = result.attemptCount;
                        UUID uuid = writeCharacteristic.getUuid();
                        int currentProperties = writeCharacteristic.getProperties();
                        logError("BLE write failed device=" + deviceId + " reason=platform-write-rejected status=" + status + " attempts=" + attemptCount + " uuid=" + uuid + " properties=0x" + Integer.toHexString(currentProperties) + " writeType=" + writeType);
                    } else {
                        int retryAttempts = result.attemptCount;
                        if (retryAttempts > 1) {
                            logDebug("BLE write accepted after busy retry device=" + deviceId + " attempts=" + retryAttempts);
                        }
                    }
                    accepted = result.status == BluetoothGatt.GATT_SUCCESS;
                } else {
                    accepted = writeCharacteristicOnce(currentGatt, writeCharacteristic, bytes, writeType);
                }
                if (accepted) {
                    started = true;
                    // The timeout task gets the generation as it is at send time. If resetState
                    // runs before the task fires, generation has moved on and no longer equals
                    // this copy.
                    int expectedGeneration = generation.get();
                    GattTimeoutTask timeoutTask = new GattTimeoutTask(this, expectedGeneration, currentGatt, 0);
                    // If the timeout cannot be registered, the write is untracked. The connection
                    // is torn down with -1008, started goes back to false so the slot is released
                    // below, and the call reports failure.
                    boolean scheduled = writeSlotGate.schedule(operationType, timeoutTask);
                    if (!scheduled) {
                        started = false;
                        onConnectionFailed(currentGatt, -1008, "characteristic write tracking was lost");
                        accepted = false;
                    }
                }
            } catch (SecurityException e) {
                String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                logError("BLE write failed: " + msg);
                accepted = false;
            }
            if (started) {
                return accepted;
            }
            writeSlotGate.release(operationType);
            return accepted;
        } catch (Throwable th) {
            // Errors other than SecurityException still free the slot when the write never
            // started, then propagate unchanged.
            if (!started) {
                writeSlotGate.release(GattOperationType.CHARACTERISTIC);
            }
            throw th;
        }
    }

    /**
     * Ignores notifications from any BluetoothGatt other than the current one. It logs metadata
     * for every current-link packet and forwards the bytes to native code only when both the
     * service UUID and the characteristic UUID match spec. When spec is null the packet is logged
     * but not forwarded.
     */
    public static final void handleNotification(GattConnection connection, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        if (connection.gatt != gatt) return;
        BleGattChannel channel = connection.spec;
        boolean accepted = false;
        if (channel != null) {
            BluetoothGattService service = characteristic.getService();
            UUID notifiedService = service != null ? service.getUuid() : null;
            UUID notifiedCharacteristic = characteristic.getUuid();
            Intrinsics.checkNotNullExpressionValue(notifiedCharacteristic, "getUuid(...)");
            // areEqual also covers a characteristic with no parent service: its null service UUID
            // never matches.
            if (Intrinsics.areEqual(notifiedService, channel.serviceUuid) && notifiedCharacteristic.equals(channel.notifyUuid)) {
                accepted = true;
            }
        }

        Object mtu = connection.mtu;
        if (mtu == null) {
            mtu = "unknown";
        }
        // Count carriage returns (13) and line feeds (10) in the packet.
        int crCount = 0;
        for (byte value : data) {
            if (value == 13) {
                crCount++;
            }
        }
        int lfCount = 0;
        for (byte value : data) {
            if (value == 10) {
                lfCount++;
            }
        }
        // An empty packet has no last byte, so both end flags are false. Example: data {0x41,
        // 0x0D, 0x0A} gives crCount 1, lfCount 1, endsCr false, endsLf true.
        Byte last = data.length == 0 ? null : Byte.valueOf(data[data.length - 1]);
        boolean endsCr = last != null && last.byteValue() == 13;
        boolean endsLf = last != null && last.byteValue() == 10;
        logDebug("BLE notify metadata uuid=" + characteristic.getUuid() + " size=" + data.length + " mtu=" + mtu + " accepted=" + accepted + " crCount=" + crCount + " lfCount=" + lfCount + " endsCr=" + endsCr + " endsLf=" + endsLf);
        if (accepted) {
            String deviceId = connection.deviceId;
            long connectionId = connection.connectionId;
            Intrinsics.checkNotNullParameter(deviceId, "deviceId");
            ScannerUtils.logBytes("BLE read: " + deviceId, data);
            ScannerJni.INSTANCE.nativeOnBlePacketForConnection(deviceId, connectionId, data);
        }
    }
}
