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
   public ScannerSession session;
   public SessionInitializationResult initializationResult;
   public DeviceCapabilitySummary capabilitySummary;
   public SessionOperationSupport operationSupport;
   public Object result;
   public final ScannerBridgePlugin plugin;
   public int label;

   public SessionInitContinuation(ScannerBridgePlugin plugin, ContinuationImpl completion) {
      super(completion);
      this.plugin = plugin;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit of label marks this call as a resume for initializeSession.
      this.label |= Integer.MIN_VALUE;
      return this.plugin.initializeSession(this);
   }
}
