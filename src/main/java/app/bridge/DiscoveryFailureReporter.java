/*
 * Suspend lambda that converts a DiscoveryFailure into an event map holding a code, a nested
 * fields map and a timestamp, records it as a failure in telemetry and sends the same map on
 * failureEvents. The failure arrives through create. Telemetry is written before the subscription
 * check, so a missing failureEvents still leaves the telemetry record before the throw.
 */
package app.bridge;

import kotlin.collections.MapsKt;
import com.weltetra.scannersdk.model.BleScanIssue;
import com.weltetra.scannersdk.model.DiscoveryFailure;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class DiscoveryFailureReporter extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object failure;
   public final ScannerBridgePlugin plugin;

   public DiscoveryFailureReporter(ScannerBridgePlugin plugin, Continuation completion) {
      super(2, completion);
      this.plugin = plugin;
   }

   @Override
   public final Object invoke(Object failure, Object completion) {
      return ((DiscoveryFailureReporter)this.create(failure, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      DiscoveryFailureReporter reporter = new DiscoveryFailureReporter(this.plugin, completion);
      reporter.failure = value;
      return reporter;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // The failure field holds the value passed to invoke, stored by create.
      DiscoveryFailure failure = (DiscoveryFailure)this.failure;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      Pair code = new Pair("code", failure.getCode().name());
      Pair transportType = new Pair("transportType", failure.getTransportType().name());
      Pair message = new Pair("message", failure.getMessage());
      BleScanIssue bleScanIssue = failure.getBleScanIssue();
      String bleScanIssueName;
      // bleScanIssue is optional; when it is absent the fields map still carries the key, with a
      // null value.
      if (bleScanIssue != null) {
         bleScanIssueName = bleScanIssue.name();
      } else {
         bleScanIssueName = null;
      }

      // fields holds every detail except code, which sits at the top level of the event beside
      // fields and happenedAtMs.
      Map fields = MapsKt.mapOf(new Pair[]{transportType, message, new Pair("bleScanIssue", bleScanIssueName), new Pair("platformErrorCode", failure.getPlatformErrorCode()), new Pair("recoverable", failure.getRecoverable())});
      Map event = MapsKt.mapOf(new Pair[]{code, new Pair("fields", fields), new Pair("happenedAtMs", System.currentTimeMillis())});
      Telemetry telemetry = plugin.telemetry;
      Object codeValue = event.get("code");
      String failureCode;
      // The code is read back from the finished event so the telemetry label matches what is sent;
      // a missing or non-string value falls back to "discoveryFailure".
      if (codeValue instanceof String) {
         failureCode = (String)codeValue;
      } else {
         failureCode = null;
      }

      if (failureCode == null) {
         failureCode = "discoveryFailure";
      }

      // Telemetry gets the code as its label and only the nested fields map (transportType,
      // message, bleScanIssue, platformErrorCode, recoverable) as details.
      telemetry.recordFailure(failureCode, BridgeMappers.stringKeyedMap(event.get("fields")));
      EventSubscription failureEvents = plugin.failureEvents;
      if (failureEvents != null) {
         failureEvents.send(event);
         return Unit.INSTANCE;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("failureEvents");
         throw null;
      }
   }
}
