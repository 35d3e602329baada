package app.scanner.session;

/**
 * Wraps a callable as a coroutine block. k calls it directly and returns its result without
 * suspending.
 */
public final class ActionRunner extends I0.g_2 implements O0.p_2 {
    public final O0.a_2 action;

    public ActionRunner(O0.a_2 action, G0.d_2 completion) {
        this.action = action;
        super(2, completion);
    }

    @Override
    public final Object f(Object coroutineScope, Object continuation) {
        V0.t_2 scope = (V0.t_2) coroutineScope;
        return ((ActionRunner) i((G0.d_2) continuation, scope)).k(E0.k.a);
    }

    @Override
    public final G0.d_2 i(G0.d_2 completion, Object value) {
        return new ActionRunner(action, completion);
    }

    @Override
    public final Object k(Object result) {
        H0.a_2 suspended = H0.a_2.COROUTINE_SUSPENDED;
        e1.a_2.T(result);
        return action.b();
    }
}
