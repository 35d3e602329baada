package app.bridge;

import app.scanner.session.ScannerSession;
import com.weltetra.scannersdk.model.DeviceCapabilitySummary;
import com.weltetra.scannersdk.model.SessionInitializationResult;
import com.weltetra.scannersdk.model.SessionOperationSupport;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps the session, initialization result, capability summary and operation support for
 * initializeSession between suspension points.
 */
public final class SessionInitContinuation extends ContinuationImpl {
   public ScannerSession L$0;
   public SessionInitializationResult L$1;
   public DeviceCapabilitySummary L$2;
   public SessionOperationSupport L$3;
   public Object result;
   public final ScannerBridgePlugin this$0;
   public int label;

   public SessionInitContinuation(ScannerBridgePlugin plugin, ContinuationImpl completion) {
      super(completion);
      this.this$0 = plugin;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this call as a resume for initializeSession.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.initializeSession(this);
   }
}
