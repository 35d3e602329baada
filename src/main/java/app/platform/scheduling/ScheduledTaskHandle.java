package app.platform.scheduling;

import android.os.Handler;

/** A task posted to a handler, kept so it can be cancelled. */
public final class ScheduledTaskHandle {
    public final Handler handler;
    public final Runnable task;

    public ScheduledTaskHandle(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    public final void cancel() {
        this.handler.removeCallbacks(this.task);
    }
}
