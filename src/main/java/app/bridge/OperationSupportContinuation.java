package app.bridge;

import app.scanner.session.ScannerSession;
import com.weltetra.scannersdk.model.SessionOperationSupport;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps the operation key, the session and the operation support for getOperationSupport between
 * suspension points.
 */
public final class OperationSupportContinuation extends ContinuationImpl {
   public String operationKey;
   public ScannerSession session;
   public SessionOperationSupport support;
   public Object result;
   public final ScannerBridgePlugin plugin;
   public int label;

   public OperationSupportContinuation(ScannerBridgePlugin plugin, ContinuationImpl completion) {
      super(completion);
      this.plugin = plugin;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this call as a resume for getOperationSupport.
      this.label |= Integer.MIN_VALUE;
      return this.plugin.getOperationSupport(null, this);
   }
}
