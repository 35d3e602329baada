package app.scanner.session;

import app.scanner.NativeLoader;
import app.scanner.ScannerUtils;

import com.weltetra.scannersdk.jni.ScannerJni;

/**
 * Coroutine block that makes the blocking native wait for the session to become ready, bounded by
 * timeoutMs.
 */
public final class WaitUntilReadyAction extends I0.g_2 implements O0.p_2 {
    public final ScannerSession session;
    public final int timeoutMs;

    public WaitUntilReadyAction(ScannerSession session, int timeoutMs, G0.d_2 completion) {
        this.session = session;
        this.timeoutMs = timeoutMs;
        super(2, completion);
    }

    @Override
    public final Object f(Object coroutineScope, Object continuation) {
        V0.t_2 scope = (V0.t_2) coroutineScope;
        WaitUntilReadyAction action = (WaitUntilReadyAction) i((G0.d_2) continuation, scope);
        E0.k unit = E0.k.a;
        // Builds a fresh copy for the given completion and runs it to the end. The value returned
        // is always unit.
        action.k(unit);
        return unit;
    }

    @Override
    public final G0.d_2 i(G0.d_2 completion, Object value) {
        return new WaitUntilReadyAction(this.session, this.timeoutMs, completion);
    }

    @Override
    public final Object k(Object result) {
        H0.a_2 suspended = H0.a_2.COROUTINE_SUSPENDED;
        e1.a_2.T(result);
        // Touching NativeLoader initializes it before the native call.
        Object loader = NativeLoader.INSTANCE;
        long sessionId = this.session.sessionId;
        // The native status goes through throwIfError under the call's name. Otherwise it is
        // discarded.
        ScannerUtils.throwIfError(ScannerJni.INSTANCE.nativeWaitUntilReady(sessionId, this.timeoutMs), "nativeWaitUntilReady");
        return E0.k.a;
    }
}
