package app.bridge;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Deferred;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.LinkedHashMap;

/**
 * Keeps the results map, the pending discovery start, the collector job, a throwable and the
 * timeout for discoverDevices between suspension points.
 */
public final class SessionSummaryContinuation extends ContinuationImpl {
   public LinkedHashMap results;
   public Deferred discoveryStart;
   public Job collector;
   public Throwable error;
   public long timeoutMs;
   public Object result;
   public final ScannerBridgePlugin plugin;
   public int label;

   public SessionSummaryContinuation(ScannerBridgePlugin plugin, ContinuationImpl completion) {
      super(completion);
      this.plugin = plugin;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this call as a resume for discoverDevices.
      this.label |= Integer.MIN_VALUE;
      return this.plugin.discoverDevices(null, this);
   }
}
