/*
 * Keeps the state of a suspended ScannerSdk.connect call, such as the session, the last error and
 * an attempt counter. Resuming stores the result, flags the resume in label's top bit, and calls
 * connect with null and zero arguments.
 */
package app.scanner.session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeLoopContinuation extends ContinuationImpl {
    public ScannerSession session;
    public Throwable error;
    public int attempt;
    public Object result;
    public int label;
    public final ScannerSdk owner;

    public ResumeLoopContinuation(ScannerSdk owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.connect(null, null, null, 0, this);
    }
}
