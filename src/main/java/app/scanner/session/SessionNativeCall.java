/*
 * Runs one of thirteen session operations picked by caseId. All of them except case 4 read the
 * session id and call into the native layer, and most return the native result as is. Cases 0 and
 * 5 pass the resolved model key and the session's transport type to ScannerSdk to get capability
 * entries or domains. Case 11 triggers a scan and checks its status. Case 4 makes no native call;
 * it counts a dropped scan and emits an overflow event. Any other caseId throws
 * IllegalArgumentException.
 */
package app.scanner.session;

import app.scanner.NativeLoader;
import app.scanner.ScannerUtils;

import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.EventOverflow;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One callable that dispatches on caseId. For cases 0 to 12 payload must be a ScannerSession; a
 * wrong pairing fails with ClassCastException.
 */
public final class SessionNativeCall implements Function0<Object> {

    public final int caseId;
    public final Object payload;

    public SessionNativeCall(int caseId, Object payload) {
        this.caseId = caseId;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (caseId) {
            case 0: {
                ScannerSession session = (ScannerSession) this.payload;
                ScannerSdk sdk = ScannerSdk.INSTANCE;
                // Touching NativeLoader initializes it before the native call.
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                // The model key is fetched from the native layer on every call, not cached here.
                return ScannerSdk.getCapabilityEntries(ScannerJni.INSTANCE.nativeGetResolvedModelKey(sessionId), session.transportType);
            }
            case 1: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return ScannerJni.INSTANCE.nativeGetDeviceCapabilitySummary(sessionId);
            }
            case 2: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return ScannerJni.INSTANCE.nativeGetStorageUsage(sessionId);
            }
            case 3: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return ScannerJni.INSTANCE.nativeGetCachedBatteryInfo(sessionId);
            }
            case 4: {
                ScannerSession session = (ScannerSession) this.payload;
                long droppedCount;
                // Locking on the session makes the read and the increment one step. Two concurrent
                // drops starting from n therefore produce n+1 and n+2, not n+1 twice.
                synchronized (session) {
                    long previousCount = session.droppedScanCount;
                    session.droppedScanCount = previousCount + 1L;
                    // The new total is captured inside the lock, so the event carries the value
                    // this call produced. For example, it carries 6 when the count went from 5 to
                    // 6, even if another drop follows right away.
                    droppedCount = previousCount + 1L;
                }
                // The event is emitted after the lock is released, so the sink is never called
                // while the session monitor is held.
                session.overflowEventSink.tryEmit(new EventOverflow(EventOverflow.Source.SCAN, droppedCount));
                return Unit.INSTANCE;
            }
            case 5: {
                ScannerSession session = (ScannerSession) this.payload;
                ScannerSdk sdk = ScannerSdk.INSTANCE;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                // Same lookup path as case 0, but returns capability domains instead of entries.
                return ScannerSdk.getCapabilityDomains(ScannerJni.INSTANCE.nativeGetResolvedModelKey(sessionId), session.transportType);
            }
            case 6: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return ScannerJni.INSTANCE.nativeGetCachedInfo(sessionId);
            }
            case 7: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return ScannerJni.INSTANCE.nativeInitializeSession(sessionId);
            }
            case 8: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return ScannerJni.INSTANCE.nativeGetSessionOperationSupport(sessionId);
            }
            case 9: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return ScannerJni.INSTANCE.nativeRefreshInfo(sessionId);
            }
            case 10: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return ScannerJni.INSTANCE.nativeGetBatteryInfo(sessionId);
            }
            case 11: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                // The trigger status goes to throwIfError with the call's name. When that returns,
                // the case yields Unit.
                ScannerUtils.throwIfError(ScannerJni.INSTANCE.nativeTriggerScan(sessionId), "nativeTriggerScan");
                return Unit.INSTANCE;
            }
            case 12: {
                ScannerSession session = (ScannerSession) this.payload;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                // Returns the raw resolved model key, the same value cases 0 and 5 pass to their
                // lookups.
                return ScannerJni.INSTANCE.nativeGetResolvedModelKey(sessionId);
            }
        }
        // Reached for any caseId outside 0 to 12, such as 13 or -1.
        throw new IllegalArgumentException("Unknown caseId " + caseId);
    }

}
