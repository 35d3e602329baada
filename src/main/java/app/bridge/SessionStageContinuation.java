/*
 * Continuation for ScannerBridgePlugin.connectDevice, with fields for device, model, session and
 * stage values. On resume it stores the result, sets the sign bit of flags, and calls
 * connectDevice again with a null first argument and itself as the continuation.
 */
package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionStageContinuation extends ContinuationImpl {

    public String sessionId;
    public Object result;
    public long timestampMs;
    public int flags;
    public final ScannerBridgePlugin bridge;
    public String deviceId;
    public String modelKey;
    public int stage;

    public SessionStageContinuation(ScannerBridgePlugin bridge, ContinuationImpl completion) {
        super(completion);
        this.bridge = bridge;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        flags |= Integer.MIN_VALUE;
        return this.bridge.connectDevice(null, this);
    }
}
