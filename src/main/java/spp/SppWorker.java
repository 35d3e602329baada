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

/**
 * One class serves both threads of an SPP link. Errors raised while closing is set are ignored,
 * since the shutdown itself causes them.
 */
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
        int mode = this.mode;
        BluetoothSocket bluetoothSocket = this.socket;
        SppConnection sppConnection = this.connection;
        switch (mode) {
            case 0:
                String deviceName = sppConnection.name;
                AtomicBoolean closing = sppConnection.closing;
                try {
                    // connect() blocks, and terminate() may run meanwhile. So closing is checked
                    // afterwards, and the socket is then dropped without any disconnect report.
                    bluetoothSocket.connect();
                    if (closing.get()) {
                        sppConnection.closeSocket();
                        return;
                    }
                    sppConnection.connected.set(true);
                    // startReader is false if the state has left CREATED or the thread failed to
                    // start. Either way the link is torn down with -2002.
                    if (!sppConnection.startReader(bluetoothSocket)) {
                        sppConnection.disconnect(-2002);
                        return;
                    }
                    // This is posted last, after connected is true and the reader thread has
                    // started.
                    sppConnection.state.post(new ScannerNativeCall(2, sppConnection, bluetoothSocket));
                    return;
                } catch (IOException ex) {
                    if (!closing.get()) {
                        String message = ex.getMessage();
                        if (message == null) {
                            message = ex.getClass().getSimpleName();
                        }
                        String message2 = "SPP connect failed device=" + deviceName + " error=" + message;
                        try {
                            Log.e("ScannerSdk", message2);
                        } catch (Throwable th) {
                            ResultKt.createFailure(th);
                        }
                        ScannerSdk.logMessage(message2);
                        // A connect I/O failure reports -2001. A SecurityException reports -2004,
                        // the code every denied path uses.
                        sppConnection.disconnect(-2001);
                        return;
                    }
                    return;
                } catch (SecurityException ex2) {
                    if (!closing.get()) {
                        String message3 = ex2.getMessage();
                        if (message3 == null) {
                            message3 = ex2.getClass().getSimpleName();
                        }
                        String message4 = "SPP connect denied device=" + deviceName + " error=" + message3;
                        try {
                            Log.e("ScannerSdk", message4);
                        } catch (Throwable th2) {
                            ResultKt.createFailure(th2);
                        }
                        ScannerSdk.logMessage(message4);
                        sppConnection.disconnect(-2004);
                        return;
                    }
                    return;
                }
            default:
                String deviceName2 = sppConnection.name;
                AtomicBoolean connected = sppConnection.connected;
                AtomicBoolean closing2 = sppConnection.closing;
                // The buffer is reused across reads, so each chunk is copied to exactly read bytes
                // before going native. Otherwise stale trailing bytes would pass along.
                byte[] buffer = new byte[1024];
                try {
                    while (!closing2.get()) {
                        int read = bluetoothSocket.getInputStream().read(buffer);
                        // A negative read means end of stream. The loop ends and a disconnect with
                        // code 0 follows unless closing is set.
                        if (read < 0) {
                            break;
                        } else if (read > 0 && !closing2.get()) {
                            long sessionId = sppConnection.sessionId;
                            byte[] copyOf = Arrays.copyOf(buffer, read);
                            ScannerUtils.logBytes("SPP read: ".concat(deviceName2), copyOf);
                            ScannerJni.INSTANCE.nativeOnSppPacketForConnection(deviceName2, sessionId, copyOf);
                        }
                    }
                    if (!closing2.get()) {
                        sppConnection.disconnect(0);
                    }
                    return;
                } catch (IOException ex3) {
                    if (!closing2.get()) {
                        String message5 = ex3.getMessage();
                        if (message5 == null) {
                            message5 = ex3.getClass().getSimpleName();
                        }
                        String message6 = "SPP read failed device=" + deviceName2 + " error=" + message5;
                        try {
                            Log.e("ScannerSdk", message6);
                        } catch (Throwable th3) {
                            ResultKt.createFailure(th3);
                        }
                        ScannerSdk.logMessage(message6);
                        sppConnection.disconnect(-2002);
                        return;
                    }
                    return;
                } catch (SecurityException ex4) {
                    if (!closing2.get()) {
                        String message7 = ex4.getMessage();
                        if (message7 == null) {
                            message7 = ex4.getClass().getSimpleName();
                        }
                        String message8 = "SPP read denied device=" + deviceName2 + " error=" + message7;
                        try {
                            Log.e("ScannerSdk", message8);
                        } catch (Throwable th4) {
                            ResultKt.createFailure(th4);
                        }
                        ScannerSdk.logMessage(message8);
                        sppConnection.disconnect(-2004);
                        return;
                    }
                    return;
                } finally {
                    connected.set(false);
                    sppConnection.closeSocket();
                }
        }
    }
}
