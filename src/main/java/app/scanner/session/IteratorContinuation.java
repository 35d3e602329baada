package app.scanner.session;

import java.util.Iterator;

/**
 * Saved frame for shutdownAll. The lock, the iterator and the counters survive each suspension so
 * the loop can pick up where it stopped.
 */
public final class IteratorContinuation extends I0.c_2 {
    public d1.a_2 mutex;
    public Iterator iterator;
    public ScannerSession session;
    public int index;
    public int total;
    public int step;
    public Object result;
    public int label;
    public final ScannerSdk owner;

    public IteratorContinuation(ScannerSdk owner, I0.c_2 completion) {
        this.owner = owner;
        super(completion);
    }

    @Override
    public final Object k(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.shutdownAll(this);
    }
}
