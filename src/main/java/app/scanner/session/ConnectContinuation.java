package app.scanner.session;

import com.weltetra.scannersdk.model.CapabilityValue;

/**
 * Resumption state for writeCapabilityValue. k records the result, sets the resumption bit and
 * re-enters that method with null and false arguments.
 */
public final class ConnectContinuation extends I0.c_2 {
    public CapabilityValue capability;
    public boolean flag;
    public int label;
    public Object result;
    public String text;
    public final ScannerSession owner;

    public ConnectContinuation(ScannerSession owner, I0.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        // The sign bit marks this call as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.owner.writeCapabilityValue(null, null, false, this);
    }
}
