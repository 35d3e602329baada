package app.ble;

import app.platform.bridge.ServiceSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs the callback for one specific connection. The token makes a stale task a no-op once the
 * registry holds a different connection.
 */
public final class ConnectionTask implements Function0<Object> {
    public final MtuRequestState connection;
    public final ServiceSupplier callback;
    public final long token;

    public ConnectionTask(MtuRequestState connection, long token, ServiceSupplier callback) {
        this.connection = connection;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        MtuRequestState connectionToLoad = this.connection;
        long tokenToLoad = this.token;
        ServiceSupplier callbackToLoad = this.callback;
        synchronized (connectionToLoad) {
            // Only act while the registry still holds the connection this task was created for.
            if (connectionToLoad.token != tokenToLoad) {
                return Unit.INSTANCE;
            }
            Object activeConnection = connectionToLoad.pending;
            if (activeConnection == null) {
                return Unit.INSTANCE;
            }
            // The callback runs under the registry lock and before complete(), which continues
            // the pending step. Every path returns Unit.INSTANCE.
            callbackToLoad.invoke();
            connectionToLoad.complete();
            return Unit.INSTANCE;
        }
    }
}
