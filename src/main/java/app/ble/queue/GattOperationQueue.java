package app.ble.queue;

import android.os.Handler;

import app.ble.GattOperationType;
import app.platform.bridge.HandlerHolder;
import app.platform.bridge.TaskRunnable;
import app.platform.scheduling.ScheduledTaskHandle;
import app.scanner.session.CapabilityActionCall;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The single GATT write slot of one connection: acquire takes it, schedule arms the completion
 * timeout, release (the write callback) or the timeout frees it. A completion may arrive inside
 * the write call, before schedule; it is remembered so schedule still succeeds.
 */
public final class GattOperationQueue {
    private static final long ACQUIRE_TIMEOUT_MS = 5000L;
    private static final long OPERATION_TIMEOUT_MS = 5000L;

    public final HandlerHolder handlerHolder;
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition slotFreed = lock.newCondition();
    public GattOperationType pendingType;
    public boolean inFlight;
    public ScheduledTaskHandle timeoutHandle;
    // The operation that completed after acquire but before schedule.
    public GattOperationType completedEarly;

    public GattOperationQueue(HandlerHolder handlerHolder) {
        this.handlerHolder = handlerHolder;
    }

    /** Waits a bounded time for the slot; false when it stays busy. */
    public final boolean acquire(GattOperationType type) {
        lock.lock();
        try {
            long nanos = TimeUnit.MILLISECONDS.toNanos(ACQUIRE_TIMEOUT_MS);
            while (inFlight) {
                if (nanos <= 0L) {
                    return false;
                }
                nanos = slotFreed.awaitNanos(nanos);
            }
            inFlight = true;
            pendingType = type;
            completedEarly = null;
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            lock.unlock();
        }
    }

    /** Arms the timeout of the started operation; false when the slot was lost meanwhile. */
    public final boolean schedule(GattOperationType type, Function0<?> timeoutTask) {
        lock.lock();
        try {
            if (inFlight && pendingType == type) {
                Handler handler = handlerHolder.handler;
                TaskRunnable taskRunnable = new TaskRunnable(4, new CapabilityActionCall(this, type, timeoutTask, 1));
                handler.postDelayed(taskRunnable, OPERATION_TIMEOUT_MS);
                timeoutHandle = new ScheduledTaskHandle(handler, taskRunnable);
                return true;
            }
            if (completedEarly == type) {
                completedEarly = null;
                return true;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /** Frees the slot if it is held for type; false when nothing of that type was in flight. */
    public final boolean release(GattOperationType type) {
        lock.lock();
        try {
            if (!inFlight || pendingType != type) {
                return false;
            }
            if (timeoutHandle != null) {
                timeoutHandle.cancel();
            } else {
                completedEarly = type;
            }
            timeoutHandle = null;
            pendingType = null;
            inFlight = false;
            slotFreed.signalAll();
            return true;
        } finally {
            lock.unlock();
        }
    }
}
