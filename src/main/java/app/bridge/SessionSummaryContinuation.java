package app.bridge;

import concurrency.JobHandle;
import concurrency.PendingJob;
import continuations.ContinuationImpl;

import java.util.LinkedHashMap;

/**
 * Keeps a map, a pending job, a job handle, a throwable and the long J$0 for discoverDevices
 * between suspension points.
 */
public final class SessionSummaryContinuation extends ContinuationImpl {
   public LinkedHashMap L$0;
   public PendingJob L$1;
   public JobHandle L$2;
   public Throwable L$3;
   public long J$0;
   public Object result;
   public final ScannerBridgePlugin this$0;
   public int label;

   public SessionSummaryContinuation(ScannerBridgePlugin plugin, ContinuationImpl completion) {
      super(completion);
      this.this$0 = plugin;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this call as a resume for discoverDevices.
      this.label |= Integer.MIN_VALUE;
      return ScannerBridgePlugin.discoverDevices(this.this$0, null, this);
   }
}
