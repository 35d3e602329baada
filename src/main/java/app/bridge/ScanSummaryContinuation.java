/*
 * Continuation for ScannerBridgePlugin.executeCommandWithTrace, with fields for a method call, its
 * arguments and a start time in milliseconds. On resume it stores the result, sets the sign bit of
 * label, and calls executeCommandWithTrace again with null arguments and itself as the
 * continuation.
 */
package app.bridge;

import io.flutter.plugin.common.MethodCall;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Map;

public final class ScanSummaryContinuation extends ContinuationImpl {

    public MethodCall call;
    public Map arguments;
    public long startedAtMs;
    public Object result;
    public int label;
    public final ScannerBridgePlugin bridge;

    public ScanSummaryContinuation(ScannerBridgePlugin bridge, Continuation completion) {
        super(completion);
        this.bridge = bridge;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.bridge.executeCommandWithTrace(null, null, null, this);
    }
}
