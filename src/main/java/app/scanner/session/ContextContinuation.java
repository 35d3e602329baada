/*
 * Keeps the state of a suspended ScannerSdk.initialize call, including a Context and a Mutex.
 * Resuming stores the result, sets label's top bit to flag the resume, and calls initialize again
 * with a null first argument.
 */
package app.scanner.session;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class ContextContinuation extends ContinuationImpl {
    public Context context;
    public Mutex mutex;
    public Object result;
    public int label;
    public final ScannerSdk owner;

    public ContextContinuation(ScannerSdk owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.initialize(null, this);
    }
}
