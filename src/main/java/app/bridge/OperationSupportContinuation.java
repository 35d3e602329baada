package app.bridge;

import app.scanner.session.ScannerSession;
import com.weltetra.scannersdk.model.SessionOperationSupport;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps a string, the session and the operation support for getOperationSupport between suspension
 * points.
 */
public final class OperationSupportContinuation extends ContinuationImpl {
   public String L$0;
   public ScannerSession L$1;
   public SessionOperationSupport L$2;
   public Object result;
   public final ScannerBridgePlugin this$0;
   public int label;

   public OperationSupportContinuation(ScannerBridgePlugin plugin, ContinuationImpl completion) {
      super(completion);
      this.this$0 = plugin;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this call as a resume for getOperationSupport.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.getOperationSupport(null, this);
   }
}
