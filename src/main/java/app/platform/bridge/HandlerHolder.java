package app.platform.bridge;

import android.os.Handler;

/** Holds the handler that GATT timeouts are posted to. */
public final class HandlerHolder {
    public final int kind;
    public final Handler handler;

    public HandlerHolder(int kind, Handler handler) {
        this.kind = kind;
        this.handler = handler;
    }
}
