/*
 * Runnable whose kind selects the action: kind 4 invokes payload as a no-argument Kotlin function,
 * and every other kind does nothing.
 */
package app.platform.bridge;

import kotlin.jvm.functions.Function0;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public TaskRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4 -> {
                ((Function0) payload).invoke();
            }
        }
    }
}
