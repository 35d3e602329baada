/*
 * Keeps the state of a suspended readCapabilityValue call on a ScannerSession, including an entry
 * and its key. Resuming saves the result, marks the resume in label's top bit, and re-enters
 * readCapabilityValue with a null key.
 */
package app.scanner.session;

import com.weltetra.scannersdk.model.CapabilityEntry;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CapabilityContinuation extends ContinuationImpl {
    public CapabilityEntry entry;
    public String key;
    public Object result;
    public int label;
    public final ScannerSession owner;

    public CapabilityContinuation(ScannerSession owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.readCapabilityValue(null, this);
    }
}
