package app.ble;

import app.platform.bridge.HandlerHolder;
import app.platform.scheduling.ScheduledTaskHandle;

import kotlin.jvm.functions.Function0;

/**
 * The outstanding MTU request: the step to run once it ends (pending), its timeout, and a token
 * that tells a timeout of an earlier request apart.
 */
public final class MtuRequestState {
    public final HandlerHolder handlerHolder;
    public long token;
    public Object pending;
    public ScheduledTaskHandle timeoutHandle;

    public MtuRequestState(HandlerHolder handlerHolder) {
        this.handlerHolder = handlerHolder;
    }

    public final synchronized void clear() {
        token++;
        if (timeoutHandle != null) {
            timeoutHandle.cancel();
        }
        timeoutHandle = null;
        pending = null;
    }

    /** Runs the pending step once, after clearing the request. */
    public final void complete() {
        Function0<?> action;
        synchronized (this) {
            action = (Function0<?>) pending;
            clear();
        }
        if (action != null) {
            action.invoke();
        }
    }
}
