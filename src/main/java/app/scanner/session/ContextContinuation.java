package app.scanner.session;

import android.content.Context;

public final class ContextContinuation extends I0.c_2 {
    public Context context;
    public d1.d_2 mutex;
    public Object result;
    public int label;
    public final ScannerSdk owner;

    public ContextContinuation(ScannerSdk owner, I0.c_2 completion) {
        this.owner = owner;
        super(completion);
    }

    @Override
    public final Object k(Object result) {
        this.result = result;
        // The high bit of label flags a resume. initialize is re-entered with a null context and
        // restores it from this frame.
        this.label |= Integer.MIN_VALUE;
        return owner.initialize(null, this);
    }
}
