/*
 * A suspending lambda keyed on a ConnectionState. invoke makes a fresh instance through create,
 * which stores the state, and then runs invokeSuspend at once. The state is the only input for
 * each call, and nothing in the body suspends.
 */
package app.bridge;

import app.scanner.session.ConnectionState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Turns a ConnectionState into whatever isFinalConnectionState returns for the constant's name.
 */
public final class StateNameContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ScannerBridgePlugin bridge;
    /**
     * This must be set before invokeSuspend runs, and create is the only place in this class that
     * sets it.
     */
    public Object state;

    public StateNameContinuation(ScannerBridgePlugin bridge, Continuation continuation) {
        super(2, continuation);
        this.bridge = bridge;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((StateNameContinuation) create((ConnectionState) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        StateNameContinuation continuation = new StateNameContinuation(this.bridge, completion);
        continuation.state = value;
        return continuation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ConnectionState state = (ConnectionState) this.state;
        // The state is read before throwOnFailure, but a failed result still throws before
        // isFinalConnectionState is called.
        ResultKt.throwOnFailure(result);
        // Uses name(), so renaming a ConnectionState constant changes the string that
        // isFinalConnectionState receives.
        return ScannerBridgePlugin.isFinalConnectionState(state.name());
    }
}
