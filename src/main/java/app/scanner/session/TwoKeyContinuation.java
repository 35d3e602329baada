package app.scanner.session;

public final class TwoKeyContinuation extends I0.c_2 {
    public String firstKey;
    public String secondKey;
    public Object result;
    public int label;
    public final ScannerSession owner;

    public TwoKeyContinuation(ScannerSession owner, I0.c_2 completion) {
        this.owner = owner;
        super(completion);
    }

    @Override
    public final Object k(Object result) {
        this.result = result;
        // The high bit of label flags a resume. Both keys are passed as null and restored from
        // this frame.
        this.label |= Integer.MIN_VALUE;
        return owner.findCapabilityEntry(null, null, this);
    }
}
