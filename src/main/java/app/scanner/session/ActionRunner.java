/*
 * Runs a no-argument function as the body of a two-argument suspend block, so it can be passed
 * where a block taking a scope and a continuation is expected. invoke makes a new instance through
 * create, bound to the given continuation, and runs it at once. The function's return value
 * becomes the block's result.
 */
package app.scanner.session;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Wraps a callable as a coroutine block. invokeSuspend calls it directly and returns its result without
 * suspending.
 */
public final class ActionRunner extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 action;

    public ActionRunner(Function0 action, Continuation completion) {
        super(2, completion);
        this.action = action;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        CoroutineScope scope = (CoroutineScope) coroutineScope;
        // A new instance per call keeps each run tied to its own completion continuation. The
        // scope is cast but otherwise unused.
        return ((ActionRunner) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ActionRunner(action, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the block is resumed with a failure, it is rethrown here before the action runs.
        ResultKt.throwOnFailure(result);
        return action.invoke();
    }
}
