/*
 * Holds the state of a suspended executeCapabilityAction call on a ScannerSession, including an
 * entry key and a byte payload. When resumed, it stores the result, sets label's top bit to mark
 * the resume, and calls executeCapabilityAction again with null key and payload.
 */
package app.scanner.session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ByteWriteContinuation extends ContinuationImpl {
    public String entryKey;
    public byte[] payload;
    public Object result;
    public int label;
    public final ScannerSession owner;

    public ByteWriteContinuation(ScannerSession owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.executeCapabilityAction(null, null, this);
    }
}
