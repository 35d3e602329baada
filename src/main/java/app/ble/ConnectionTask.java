package app.ble;

import app.platform.bridge.ServiceSupplier;

/**
 * Runs the callback for one specific connection. The token makes a stale task a no-op once the
 * registry holds a different connection.
 */
public final class ConnectionTask implements O0.a_2 {
    public final ChannelRegistry connection;
    public final ServiceSupplier callback;
    public final long token;

    public ConnectionTask(ChannelRegistry connection, long token, ServiceSupplier callback) {
        this.connection = connection;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public final Object b() {
        ChannelRegistry connectionToLoad = this.connection;
        long tokenToLoad = this.token;
        ServiceSupplier callbackToLoad = this.callback;
        synchronized (connectionToLoad) {
            // Only act while the registry still holds the connection this task was created for.
            if (connectionToLoad.activeToken != tokenToLoad) {
                return E0.k.a;
            }
            Object activeConnection = connectionToLoad.activeConnection;
            if (activeConnection == null) {
                return E0.k.a;
            }
            // The callback runs under the registry lock and before clear(). Every path returns
            // E0.k.a.
            callbackToLoad.invoke();
            connectionToLoad.clear();
            return E0.k.a;
        }
    }
}
