package app.scanner.session;

import com.weltetra.scannersdk.model.CapabilityEntry;

public final class CapabilityContinuation extends I0.c_2 {
    public CapabilityEntry entry;
    public String key;
    public Object result;
    public int label;
    public final ScannerSession owner;

    public CapabilityContinuation(ScannerSession owner, I0.c_2 completion) {
        this.owner = owner;
        super(completion);
    }

    @Override
    public final Object k(Object result) {
        this.result = result;
        // The high bit of label flags a resume. readCapabilityValue is re-entered with a null key
        // and restores it from this frame.
        this.label |= Integer.MIN_VALUE;
        return owner.readCapabilityValue(null, this);
    }
}
