/*
 * Keeps the state of a suspended ScannerSdk.shutdownAll call: a mutex, an iterator, the current
 * session, and index, total and step counters. Resuming stores the result, flags the resume in
 * label's top bit, and re-enters shutdownAll with this frame as its only argument.
 */
package app.scanner.session;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class IteratorContinuation extends ContinuationImpl {
    public Mutex mutex;
    public Iterator iterator;
    public ScannerSession session;
    public int index;
    public int total;
    public int step;
    public Object result;
    public int label;
    public final ScannerSdk owner;

    public IteratorContinuation(ScannerSdk owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.shutdownAll(this);
    }
}
