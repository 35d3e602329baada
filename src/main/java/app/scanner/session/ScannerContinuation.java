package app.scanner.session;

/**
 * Resumption state for setScanTextTerminator. k stores the result, sets the resumption bit and
 * re-enters that method with this object.
 */
public final class ScannerContinuation extends I0.c_2 {
    public byte[] data;
    public int label;
    public Object result;
    public final ScannerSession owner;

    public ScannerContinuation(ScannerSession owner, I0.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        // The sign bit marks this call as a resumption.
        this.label |= Integer.MIN_VALUE;
        return this.owner.setScanTextTerminator(null, this);
    }
}
