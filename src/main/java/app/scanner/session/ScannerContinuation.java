package app.scanner.session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for setScanTextTerminator. invokeSuspend stores the result, sets the resumption bit and
 * re-enters that method with this object.
 */
public final class ScannerContinuation extends ContinuationImpl {
    public byte[] data;
    public int label;
    public Object result;
    public final ScannerSession owner;

    public ScannerContinuation(ScannerSession owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.owner.setScanTextTerminator(null, this);
    }
}
