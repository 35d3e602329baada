package app.scanner.session;

public final class ResumeLoopContinuation extends I0.c_2 {
    public ScannerSession session;
    public Throwable error;
    public int attempt;
    public Object result;
    public int label;
    public final ScannerSdk owner;

    public ResumeLoopContinuation(ScannerSdk owner, I0.c_2 completion) {
        this.owner = owner;
        super(completion);
    }

    @Override
    public final Object k(Object result) {
        this.result = result;
        // The high bit of label flags a resume. connect is re-entered with null arguments and
        // restores them from this frame.
        this.label |= Integer.MIN_VALUE;
        return owner.connect(null, null, null, 0, this);
    }
}
