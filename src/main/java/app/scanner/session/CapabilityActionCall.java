package app.scanner.session;

import app.ble.GattOperationType;
import app.gatt.GattOperationQueue;
import app.scanner.NativeLoader;

import com.weltetra.scannersdk.jni.ScannerJni;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * caseId 0 runs a native capability action. Any other value completes the active GATT queue
 * operation and then runs the follow-up task.
 */
public final class CapabilityActionCall implements O0.a_2 {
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
    public final Object b() {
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
                O0.a_2 task = (O0.a_2) payload;
                ReentrantLock lock = (ReentrantLock) queue.lock;
                lock.lock();
                try {
                    // Only the operation that is still active may release the queue.
                    if (queue.activeType != operationType || !queue.busy) {
                        // A completion that is mismatched or already idle returns here without
                        // running task.
                        return E0.k.a;
                    }
                    // Clearing the slot and signalling idle wakes threads waiting to start the
                    // next operation.
                    queue.activeTask = null;
                    queue.activeType = null;
                    queue.busy = false;
                    ((Condition) queue.idle).signalAll();
                } finally {
                    lock.unlock();
                }
                // task runs after the lock is released, so it can enqueue further work without
                // holding the queue lock.
                task.b();
                return E0.k.a;
            }
        }
    }
}
