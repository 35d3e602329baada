/*
 * Continuation that resumes the plugin's readCapabilityValue after it suspends, keeping only the
 * result and label.
 */
package app.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionStateContinuation extends ContinuationImpl {
   public Object result;
   public final ScannerBridgePlugin plugin;
   public int label;

   public SessionStateContinuation(ScannerBridgePlugin plugin, ContinuationImpl completion) {
      super(completion);
      this.plugin = plugin;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resume, so readCapabilityValue reuses this state.
      this.label |= Integer.MIN_VALUE;
      return this.plugin.readCapabilityValue(null, this);
   }
}
