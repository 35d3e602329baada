package app.scanner.session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TwoKeyContinuation extends ContinuationImpl {
    public String entryKey;
    public String operation;
    public Object result;
    public int label;
    public final ScannerSession owner;

    public TwoKeyContinuation(ScannerSession owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The high bit of label flags a resume. entryKey and operation are passed as null and
        // restored from this frame.
        this.label |= Integer.MIN_VALUE;
        return owner.findCapabilityEntry(null, null, this);
    }
}
