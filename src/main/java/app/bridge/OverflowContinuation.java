/*
 * Continuation for ScannerBridgePlugin.disconnectSession. On resume it stores the result, sets the
 * sign bit of flags, and calls disconnectSession again with a null first argument and itself as
 * the continuation.
 */
package app.bridge;

import app.scanner.session.ScannerSession;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OverflowContinuation extends ContinuationImpl {

    public ScannerSession session;
    public String source;
    public String sessionId;
    public Object result;
    public int flags;
    public final ScannerBridgePlugin bridge;

    public OverflowContinuation(ScannerBridgePlugin bridge, ContinuationImpl completion) {
        super(completion);
        this.bridge = bridge;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.flags |= Integer.MIN_VALUE;
        return this.bridge.disconnectSession(null, this);
    }
}
