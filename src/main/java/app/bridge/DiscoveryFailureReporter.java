package app.bridge;

import collections.PairMapBuilder;
import com.weltetra.scannersdk.model.BleScanIssue;
import com.weltetra.scannersdk.model.DiscoveryFailure;
import continuations.SuspendLambda;
import core.CommandLabelPair;
import core.Unit;
import coroutines.Continuation;
import diagnostics.Telemetry;
import functions.Function2;
import intrinsics.SuspendState;
import results.Results;
import runtime.Intrinsics;

import java.util.Map;

/**
 * Turns a DiscoveryFailure into a failure event, records it in telemetry and then sends it on
 * failureEvents.
 */
public final class DiscoveryFailureReporter extends SuspendLambda implements Function2 {
   public Object L$0;
   public final ScannerBridgePlugin this$0;

   public DiscoveryFailureReporter(ScannerBridgePlugin plugin, Continuation completion) {
      super(2, completion);
      this.this$0 = plugin;
   }

   @Override
   public final Object invoke(Object failure, Object completion) {
      return ((DiscoveryFailureReporter)this.create((Continuation)completion, failure)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      DiscoveryFailureReporter reporter = new DiscoveryFailureReporter(this.this$0, completion);
      reporter.L$0 = value;
      return (Continuation)reporter;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // L$0 is the failure passed to invoke, stored by create.
      DiscoveryFailure failure = (DiscoveryFailure)this.L$0;
      SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
      Results.throwOnFailure(result);
      CommandLabelPair code = new CommandLabelPair("code", failure.getCode().name());
      CommandLabelPair transportType = new CommandLabelPair("transportType", failure.getTransportType().name());
      CommandLabelPair message = new CommandLabelPair("message", failure.getMessage());
      BleScanIssue bleScanIssue = failure.getBleScanIssue();
      String bleScanIssueName;
      // bleScanIssue is optional. A missing issue is kept as a null field rather than dropped.
      if (bleScanIssue != null) {
         bleScanIssueName = bleScanIssue.name();
      } else {
         bleScanIssueName = null;
      }

      Map fields = PairMapBuilder.mapOf(new CommandLabelPair[]{transportType, message, new CommandLabelPair("bleScanIssue", bleScanIssueName), new CommandLabelPair("platformErrorCode", failure.getPlatformErrorCode()), new CommandLabelPair("recoverable", failure.getRecoverable())});
      // The event holds the code, the nested fields and happenedAtMs in wall-clock milliseconds.
      Map event = PairMapBuilder.mapOf(new CommandLabelPair[]{code, new CommandLabelPair("fields", fields), new CommandLabelPair("happenedAtMs", System.currentTimeMillis())});
      ScannerBridgePlugin plugin = this.this$0;
      Telemetry telemetry = plugin.telemetry;
      // Here code is always the enum name, so the "discoveryFailure" fallback only applies if the
      // map returns something that is not a string.
      Object codeValue = event.get("code");
      String failureCode;
      if (codeValue instanceof String) {
         failureCode = (String)codeValue;
      } else {
         failureCode = null;
      }

      if (failureCode == null) {
         failureCode = "discoveryFailure";
      }

      telemetry.recordFailure(failureCode, BridgeMappers.toMap(event.get("fields")));
      EventSubscription failureEvents = plugin.failureEvents;
      // failureEvents must be set before any failure arrives. If it is not, this throws an
      // uninitialized-property exception after telemetry has already recorded the failure.
      if (failureEvents != null) {
         failureEvents.send(event);
         return Unit.INSTANCE;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("failureEvents");
         throw null;
      }
   }
}
