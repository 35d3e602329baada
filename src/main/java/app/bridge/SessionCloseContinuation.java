/*
 * Continuation that lets the plugin's runCommandWithTiming resume after a suspension, holding its
 * locals in these fields.
 */
package app.bridge;

import com.weltetra.scannersdk.model.CommandResponse;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps the CommandResponse and the start time for runCommandWithTiming between suspension points.
 */
public final class SessionCloseContinuation extends ContinuationImpl {
   public CommandResponse response;
   public long startedAtMs;
   public Object result;
   public final ScannerBridgePlugin plugin;
   public int label;

   public SessionCloseContinuation(ScannerBridgePlugin plugin, ContinuationImpl completion) {
      super(completion);
      this.plugin = plugin;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Or-ing in Integer.MIN_VALUE tells runCommandWithTiming to reuse this object as its resumed
      // state rather than wrap it as a new caller.
      this.label |= Integer.MIN_VALUE;
      return this.plugin.runCommandWithTiming(null, null, this);
   }
}
