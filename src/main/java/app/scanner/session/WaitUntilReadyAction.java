/*
 * Suspend block that calls the native wait for a session with timeoutMs and checks the returned
 * status with throwIfError. It never suspends: invoke builds a fresh instance bound to the given
 * continuation, runs it at once, and returns Unit.
 */
package app.scanner.session;

import app.scanner.NativeLoader;
import app.scanner.ScannerUtils;

import com.weltetra.scannersdk.jni.ScannerJni;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class WaitUntilReadyAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ScannerSession session;
    public final int timeoutMs;

    public WaitUntilReadyAction(ScannerSession session, int timeoutMs, Continuation completion) {
        super(2, completion);
        this.session = session;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        CoroutineScope scope = (CoroutineScope) coroutineScope;
        WaitUntilReadyAction action = (WaitUntilReadyAction) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // The body's return value is dropped and Unit is returned in its place. An exception from
        // the native check propagates to the caller.
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new WaitUntilReadyAction(this.session, this.timeoutMs, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in as the resume value is rethrown before the native wait is attempted.
        ResultKt.throwOnFailure(result);
        // Touching NativeLoader initializes it before the native call.
        Object loader = NativeLoader.INSTANCE;
        long sessionId = this.session.sessionId;
        // The wait runs on the calling thread for as long as the native call takes.
        ScannerUtils.throwIfError(ScannerJni.INSTANCE.nativeWaitUntilReady(sessionId, this.timeoutMs), "nativeWaitUntilReady");
        return Unit.INSTANCE;
    }
}
