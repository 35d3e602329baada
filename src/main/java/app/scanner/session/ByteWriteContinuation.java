package app.scanner.session;

public final class ByteWriteContinuation extends I0.c_2 {
    public String entryKey;
    public byte[] payload;
    public Object result;
    public int label;
    public final ScannerSession owner;

    public ByteWriteContinuation(ScannerSession owner, I0.c_2 completion) {
        this.owner = owner;
        super(completion);
    }

    @Override
    public final Object k(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // The high bit of label flags a resume. The call is re-entered with null arguments
        // restored from this frame.
        return owner.executeCapabilityAction(null, null, this);
    }
}
