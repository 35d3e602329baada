package app.platform.bridge;

import android.os.Handler;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import spp.SppLinkState;

/**
 * The link state of an SPP connection. The holder itself is the lock that guards value, and post
 * runs a task on the main thread.
 */
public final class StateHolder {
    /** The main-looper handler, built on first use. */
    private static final Lazy<Object> mainHandler = LazyKt.lazy(new ServiceSupplier(8));

    public final int kind;
    public volatile SppLinkState value;

    public StateHolder(int kind) {
        this.kind = kind;
    }

    public final void post(Function0<?> task) {
        ((Handler) mainHandler.getValue()).post(task::invoke);
    }
}
