package app.scanner.session;

import com.weltetra.scannersdk.model.CapabilityValue;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resumption state for writeCapabilityValue. invokeSuspend records the result, sets the resumption bit and
 * re-enters that method with null and false arguments.
 */
public final class ConnectContinuation extends ContinuationImpl {
    public CapabilityValue value;
    public boolean withResponse;
    public int label;
    public Object result;
    public String entryKey;
    public final ScannerSession owner;

    public ConnectContinuation(ScannerSession owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks this call as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.owner.writeCapabilityValue(null, null, false, this);
    }
}
