package app.bridge;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Deferred;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.LinkedHashMap;

/**
 * Keeps a map, a pending job, a job handle, a throwable and the long J$0 for discoverDevices
 * between suspension points.
 */
public final class SessionSummaryContinuation extends ContinuationImpl {
   public LinkedHashMap L$0;
   public Deferred L$1;
   public Job L$2;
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
      return this.this$0.discoverDevices(null, this);
   }
}
