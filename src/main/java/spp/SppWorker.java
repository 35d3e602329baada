/*
 * Runs one of two background jobs for an SppConnection, chosen by mode. The connect job blocks on
 * the socket connect, then marks the link connected, starts the reader through startReader (which
 * creates a mode-1 worker) and posts a ScannerNativeCall through the state holder. The read job
 * forwards each received chunk to the native layer until end of stream, an error or closing. In
 * both jobs a failure is logged and turned into a disconnect with its own error code only while
 * closing is false, so a deliberate terminate stays silent.
 */
package spp;

import app.scanner.ScannerUtils;
import app.scanner.session.ScannerNativeCall;
import app.scanner.session.ScannerSdk;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.weltetra.scannersdk.jni.ScannerJni;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;

public final class SppWorker implements Runnable {
    /** 0 connects the socket; any other value runs the read loop. */
    public final int mode;
    public final SppConnection connection;
    public final BluetoothSocket socket;

    public SppWorker(SppConnection connection, BluetoothSocket socket, int mode) {
        this.mode = mode;
        this.connection = connection;
        this.socket = socket;
    }

    @Override
    public final void run() {
        BluetoothSocket bluetoothSocket = this.socket;
        SppConnection sppConnection = this.connection;
        switch (this.mode) {
            case 0: {
                String deviceName = sppConnection.name;
                AtomicBoolean closing = sppConnection.closing;
                try {
                    bluetoothSocket.connect();
                    // terminate may have run during the blocking connect; the socket is then
                    // closed here and nothing is reported.
                    if (closing.get()) {
                        sppConnection.closeSocket();
                        return;
                    }
                    // connected is set before the reader starts so sendBytes accepts data as soon
                    // as reading can begin; if startReader refuses, the link is torn down with
                    // -2002.
                    sppConnection.connected.set(true);
                    if (!sppConnection.startReader(bluetoothSocket)) {
                        sppConnection.disconnect(-2002);
                        return;
                    }
                    sppConnection.state.post(new ScannerNativeCall(2, sppConnection, bluetoothSocket));
                    return;
                } catch (IOException ex) {
                    if (!closing.get()) {
                        String message = ex.getMessage();
                        if (message == null) {
                            message = ex.getClass().getSimpleName();
                        }
                        String logMessage = "SPP connect failed device=" + deviceName + " error=" + message;
                        try {
                            Log.e("ScannerSdk", logMessage);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                        ScannerSdk.logMessage(logMessage);
                        sppConnection.disconnect(-2001);
                        return;
                    }
                    return;
                } catch (SecurityException ex) {
                    if (!closing.get()) {
                        String message = ex.getMessage();
                        if (message == null) {
                            message = ex.getClass().getSimpleName();
                        }
                        String logMessage = "SPP connect denied device=" + deviceName + " error=" + message;
                        try {
                            Log.e("ScannerSdk", logMessage);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                        ScannerSdk.logMessage(logMessage);
                        sppConnection.disconnect(-2004);
                        return;
                    }
                    return;
                }
            }
            default: {
                String deviceName = sppConnection.name;
                AtomicBoolean closing = sppConnection.closing;
                // One 1024-byte buffer is reused for every read, so each chunk is copied out: a
                // read of 20 bytes yields a 20-byte array for the native layer.
                byte[] buffer = new byte[1024];
                try {
                    while (!closing.get()) {
                        int read = bluetoothSocket.getInputStream().read(buffer);
                        // -1 means end of stream and leaves the loop; a 0-byte read, or data that
                        // arrives after closing was set, is dropped.
                        if (read < 0) {
                            break;
                        } else if (read > 0 && !closing.get()) {
                            long sessionId = sppConnection.sessionId;
                            byte[] chunk = Arrays.copyOf(buffer, read);
                            ScannerUtils.logBytes("SPP read: ".concat(deviceName), chunk);
                            ScannerJni.INSTANCE.nativeOnSppPacketForConnection(deviceName, sessionId, chunk);
                        }
                    }
                    // A clean end of stream is reported as disconnect(0) unless the loop ended
                    // because closing was set.
                    if (!closing.get()) {
                        sppConnection.disconnect(0);
                    }
                    return;
                } catch (IOException ex) {
                    // Read failures map to -2002 for IOException and -2004 for SecurityException,
                    // again only while closing is false.
                    if (!closing.get()) {
                        String message = ex.getMessage();
                        if (message == null) {
                            message = ex.getClass().getSimpleName();
                        }
                        String logMessage = "SPP read failed device=" + deviceName + " error=" + message;
                        try {
                            Log.e("ScannerSdk", logMessage);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                        ScannerSdk.logMessage(logMessage);
                        sppConnection.disconnect(-2002);
                        return;
                    }
                    return;
                } catch (SecurityException ex) {
                    if (!closing.get()) {
                        String message = ex.getMessage();
                        if (message == null) {
                            message = ex.getClass().getSimpleName();
                        }
                        String logMessage = "SPP read denied device=" + deviceName + " error=" + message;
                        try {
                            Log.e("ScannerSdk", logMessage);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                        ScannerSdk.logMessage(logMessage);
                        sppConnection.disconnect(-2004);
                        return;
                    }
                    return;
                } finally {
                    // Runs on every exit of the reader, even after disconnect has already closed
                    // the socket; closeSocket then finds the field null and only sets it to null
                    // again.
                    sppConnection.connected.set(false);
                    sppConnection.closeSocket();
                }
            }
        }
    }
}
