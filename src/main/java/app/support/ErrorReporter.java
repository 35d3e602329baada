package app.support;

import android.bluetooth.BluetoothStatusCodes;

import app.ble.GattWriteAttemptResult;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Where swallowed errors go, and the busy-retry loop of GATT writes. */
public final class ErrorReporter {
    private static final int WRITE_BUSY = BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY;
    private static final int MAX_ATTEMPTS = 5;

    private ErrorReporter() {
    }

    /** The failure value runCatching gives for a swallowed error. */
    public static Object report(Throwable error) {
        return ResultKt.createFailure(error);
    }

    /**
     * Runs the write until it is not refused as busy, at most MAX_ATTEMPTS times. beforeRetry gets
     * the number of the busy attempt before the next one starts.
     */
    public static GattWriteAttemptResult retryOnBusy(Function0<?> write, Function1 beforeRetry) {
        int attempts = 0;
        while (true) {
            attempts++;
            int status = (Integer) write.invoke();
            if (status != WRITE_BUSY || attempts >= MAX_ATTEMPTS) {
                return new GattWriteAttemptResult(status, attempts);
            }
            beforeRetry.invoke(attempts);
        }
    }
}
