/*
 * Two unrelated jobs are chosen by caseId. Case 0 sends a capability action, an entry key plus a
 * byte payload, to the native layer for a ScannerSession and returns the native result. Any other
 * caseId treats target as a GattOperationQueue and ends its in-flight operation of the given type.
 * Under the queue lock it clears the timeout, the pending type and the in-flight flag, wakes
 * waiters on slotFreed, and then runs the follow-up task.
 */
package app.scanner.session;

import app.ble.GattOperationType;
import app.ble.queue.GattOperationQueue;
import app.scanner.NativeLoader;

import com.weltetra.scannersdk.jni.ScannerJni;

import java.util.concurrent.locks.ReentrantLock;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CapabilityActionCall implements Function0<Object> {
    public final Object key;
    public final int caseId;
    public final Object target;
    public final Object payload;

    public CapabilityActionCall(Object target, Object key, Object payload, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.key = key;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (caseId) {
            case 0: {
                ScannerSession session = (ScannerSession) target;
                String entryKey = (String) key;
                byte[] data = (byte[]) payload;
                // Touching NativeLoader initializes it before the native call.
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return ScannerJni.INSTANCE.nativeExecuteCapabilityAction(sessionId, entryKey, data);
            }
            default: {
                GattOperationQueue queue = (GattOperationQueue) target;
                GattOperationType operationType = (GattOperationType) key;
                Function0 task = (Function0) payload;
                ReentrantLock lock = queue.lock;
                lock.lock();
                try {
                    // Only the operation that is still active may release the queue.
                    if (queue.pendingType != operationType || !queue.inFlight) {
                        return Unit.INSTANCE;
                    }
                    // Clearing all three fields together leaves the queue idle. signalAll wakes
                    // every thread waiting on slotFreed, not just one.
                    queue.timeoutHandle = null;
                    queue.pendingType = null;
                    queue.inFlight = false;
                    queue.slotFreed.signalAll();
                } finally {
                    lock.unlock();
                }
                // The task runs only when this call actually cleared the slot, and only after the
                // lock is released. A stale or already finished operation returns early and never
                // runs it.
                task.invoke();
                return Unit.INSTANCE;
            }
        }
    }
}
