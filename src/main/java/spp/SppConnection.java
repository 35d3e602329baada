/*
 * Owns one Bluetooth SPP link for a named device and session id. A StateHolder, locked for each
 * change, moves the link from CREATED to READER_STARTED (once, in startReader) and to TERMINATED,
 * while the closing, connected and disconnectNotified atomics are read by worker threads without
 * that lock. terminate is the quiet close: it sets closing, so later failures and disconnect calls
 * report nothing. disconnect is the reporting close, which logs and tells SppManager and the
 * native layer at most once. sendBytes writes to the current socket and turns write failures into
 * a disconnect.
 */
package spp;

import app.platform.bridge.StateHolder;
import app.scanner.session.ScannerSdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.weltetra.scannersdk.adapter.spp.SppManager;
import com.weltetra.scannersdk.jni.ScannerJni;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result;
import kotlin.ResultKt;

public final class SppConnection implements SppConnectionApi {
    public static final UUID SPP_UUID;
    public final AtomicBoolean closing = new AtomicBoolean(false);
    public final AtomicBoolean connected = new AtomicBoolean(false);
    public final BluetoothDevice device;
    public final AtomicBoolean disconnectNotified = new AtomicBoolean(false);
    public final String name;
    public final long sessionId;
    public final StateHolder state;
    /**
     * Volatile because sendBytes reads it without a lock while closeSocket may null it on another
     * thread.
     */
    public volatile BluetoothSocket socket;

    static {
        SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    }

    public SppConnection(BluetoothDevice device, String name, long sessionId) {
        this.device = device;
        this.name = name;
        this.sessionId = sessionId;
        StateHolder stateHolder = new StateHolder(9);
        stateHolder.value = SppLinkState.CREATED;
        this.state = stateHolder;
    }

    /**
     * This is synchronized so the reader's finally, terminate() and disconnect() never close at
     * once. Close errors go to ResultKt.createFailure, and the field is nulled regardless.
     */
    public final synchronized void closeSocket() {
        try {
            BluetoothSocket bluetoothSocket = this.socket;
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        this.socket = null;
    }

    @Override
    public final long getSessionId() {
        return this.sessionId;
    }

    @Override
    public final void terminate() {
        // closing is set before the socket is closed, so a worker whose blocking call fails
        // because of that close sees closing and stays silent, and a later disconnect returns at
        // its first check.
        synchronized (this.state) {
            if (this.state.value != SppLinkState.TERMINATED) {
                this.state.value = SppLinkState.TERMINATED;
            }
        }
        this.closing.set(true);
        this.connected.set(false);
        closeSocket();
    }

    public final void disconnect(int platformErrorCode) {
        synchronized (this.state) {
            if (this.state.value != SppLinkState.TERMINATED) {
                this.state.value = SppLinkState.TERMINATED;
            }
        }
        // Report the disconnect only once, and not after a deliberate close.
        if (this.closing.get() || !this.disconnectNotified.compareAndSet(false, true)) {
            return;
        }
        this.closing.set(true);
        this.connected.set(false);
        this.closeSocket();
        String message = "SPP disconnected: " + this.name + " platformError=" + platformErrorCode;
        // A throw from Log.d is caught and dropped so the SDK log and the two notifications below
        // still run.
        try {
            Log.d("ScannerSdk", message);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        ScannerSdk.logMessage(message);
        // The manager is told first, then the native layer, which also gets the error code, such
        // as 0 from a clean end of stream or -2003 from a failed write.
        SppManager.INSTANCE.onDisconnectedForConnection(this.name, this.sessionId);
        ScannerJni.INSTANCE.nativeOnSppDisconnectedForConnection(this.name, this.sessionId, platformErrorCode);
    }

    public final boolean startReader(BluetoothSocket socket) {
        // The thread is built before the state check, so a refused call simply drops it unstarted;
        // as a daemon it does not hold the JVM open.
        Thread thread = new Thread(new SppWorker(this, socket, 1), "ScannerSdk-SppRead-".concat(this.name));
        thread.setDaemon(true);
        synchronized (this.state) {
            // Only the first call from CREATED wins; a second call, or one after terminate,
            // returns false and leaves the state unchanged.
            if (this.state.value != SppLinkState.CREATED) {
                return false;
            }
            this.state.value = SppLinkState.READER_STARTED;
        }
        // A thread that fails to start is reported as false.
        Object result;
        try {
            thread.start();
            result = Boolean.TRUE;
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // A Result.Failure from the caught throwable becomes false.
        return (Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result);
    }

    @Override
    public final boolean sendBytes(byte[] data) {
        if (!this.connected.get() || data.length == 0) {
            return false;
        }
        // A local copy keeps one socket for the null check and the write even if closeSocket nulls
        // the field meanwhile; a socket closed underneath fails the write on the IOException path.
        BluetoothSocket bluetoothSocket = this.socket;
        if (bluetoothSocket == null) {
            return false;
        }
        try {
            bluetoothSocket.getOutputStream().write(data);
            bluetoothSocket.getOutputStream().flush();
            return true;
        } catch (IOException ex) {
            String message = ex.getMessage();
            if (message == null) {
                message = ex.getClass().getSimpleName();
            }
            String logMessage = "SPP write failed device=" + this.name + " error=" + message;
            try {
                Log.e("ScannerSdk", logMessage);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            ScannerSdk.logMessage(logMessage);
            disconnect(-2003);
            return false;
        } catch (SecurityException ex) {
            String message = ex.getMessage();
            if (message == null) {
                message = ex.getClass().getSimpleName();
            }
            String logMessage = "SPP write denied device=" + this.name + " error=" + message;
            try {
                Log.e("ScannerSdk", logMessage);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            ScannerSdk.logMessage(logMessage);
            disconnect(-2004);
            return false;
        }
    }
}
