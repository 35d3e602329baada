package app.bridge;

import com.weltetra.scannersdk.model.CommandResponse;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps a CommandResult and the long J$0 for runCommandWithTiming between suspension points.
 */
public final class SessionCloseContinuation extends ContinuationImpl {
   public CommandResponse L$0;
   public long J$0;
   public Object result;
   public final ScannerBridgePlugin this$0;
   public int label;

   public SessionCloseContinuation(ScannerBridgePlugin plugin, ContinuationImpl completion) {
      super(completion);
      this.this$0 = plugin;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this call as a resume for runCommandWithTiming.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.runCommandWithTiming(null, null, this);
   }
}
