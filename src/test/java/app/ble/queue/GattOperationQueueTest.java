/*
 * Checks a queue that lets one GATT operation run at a time, driven through a Handler on the
 * Robolectric main looper. acquire blocks the caller until the slot is free. release returns false
 * for a type that is not in flight. schedule arms a timeout callback for the operation in flight.
 * Because the main looper is paused under Robolectric, an armed timeout fires only when a test
 * moves the looper on with idleFor.
 */
package app.ble.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import app.ble.GattOperationType;
import app.platform.bridge.HandlerHolder;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GattOperationQueueTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts with a fresh
     * queue.
     */
    private final GattOperationQueue queue = new GattOperationQueue(new HandlerHolder(4, new Handler(Looper.getMainLooper())));

    @Test
    public void oneOperationAtATime() throws Exception {
        assertTrue(queue.acquire(GattOperationType.CHARACTERISTIC));
        // The second acquire runs on another thread, so its blocking can be seen without stalling
        // the test thread. The sleep gives it time to block.
        CompletableFuture<Boolean> next = CompletableFuture.supplyAsync(() -> queue.acquire(GattOperationType.DESCRIPTOR));
        Thread.sleep(200);
        assertFalse(next.isDone());
        // Only the completion of the operation in flight frees the slot.
        assertFalse(queue.release(GattOperationType.DESCRIPTOR));
        assertFalse(next.isDone());
        // Releasing the matching type frees the slot and lets the waiting acquire return true.
        assertTrue(queue.release(GattOperationType.CHARACTERISTIC));
        assertTrue(next.get(2, TimeUnit.SECONDS));
        assertEquals(GattOperationType.DESCRIPTOR, queue.pendingType);
    }

    @Test
    public void completionBeforeTrackingIsAccepted() {
        AtomicInteger timeouts = new AtomicInteger();
        assertTrue(queue.acquire(GattOperationType.DESCRIPTOR));
        // The platform called back inside the write, before the write was tracked.
        assertTrue(queue.release(GattOperationType.DESCRIPTOR));
        // schedule consumes the completion that already arrived, so it returns true without arming
        // a timeout.
        assertTrue(queue.schedule(GattOperationType.DESCRIPTOR, () -> timeouts.incrementAndGet()));
        // No timeout is left armed, and the early completion counts once only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, timeouts.get());
        // The second schedule returns false because the early completion was already used up.
        assertFalse(queue.schedule(GattOperationType.DESCRIPTOR, () -> timeouts.incrementAndGet()));
        assertTrue(queue.acquire(GattOperationType.CHARACTERISTIC));
    }

    @Test
    public void timeoutReleasesTheSlot() {
        AtomicInteger timeouts = new AtomicInteger();
        assertTrue(queue.acquire(GattOperationType.CHARACTERISTIC));
        assertTrue(queue.schedule(GattOperationType.CHARACTERISTIC, () -> {
            timeouts.incrementAndGet();
            return Unit.INSTANCE;
        }));
        // After 4 simulated seconds the timeout has not fired, and after 6 it has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, timeouts.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, timeouts.get());
        // A completion after the timeout finds nothing in flight, and the next operation starts.
        assertFalse(queue.release(GattOperationType.CHARACTERISTIC));
        assertTrue(queue.acquire(GattOperationType.CHARACTERISTIC));
    }
}
