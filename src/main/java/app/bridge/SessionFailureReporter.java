package app.bridge;

import com.weltetra.scannersdk.model.SessionFailure;
import continuations.SuspendLambda;
import core.Unit;
import coroutines.Continuation;
import diagnostics.Telemetry;
import functions.Function2;
import intrinsics.SuspendState;
import results.Results;
import runtime.Intrinsics;
import text.StringUtils;

import java.util.Map;

/**
 * Builds the event with BridgeMappers.sessionFailureMap, records it in telemetry and then sends it
 * on failureEvents.
 */
public final class SessionFailureReporter extends SuspendLambda implements Function2 {
   public Object L$0;
   public final ScannerBridgePlugin this$0;

   public SessionFailureReporter(ScannerBridgePlugin plugin, Continuation completion) {
      super(2, completion);
      this.this$0 = plugin;
   }

   @Override
   public final Object invoke(Object failure, Object completion) {
      return ((SessionFailureReporter)this.create((Continuation)completion, failure)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      SessionFailureReporter reporter = new SessionFailureReporter(this.this$0, completion);
      reporter.L$0 = value;
      return (Continuation)reporter;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      SessionFailure failure = (SessionFailure)this.L$0;
      SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
      Results.throwOnFailure(result);
      String deviceId = failure.getDeviceId();
      ScannerBridgePlugin plugin = this.this$0;
      String sessionId;
      // A session id is attached only when a session is active and the failure's device matches
      // the active device. Failures from any other device go out with a null session id.
      if (!StringUtils.isBlank(plugin.activeSessionId) && Intrinsics.areEqual(deviceId, plugin.activeDeviceId)) {
         sessionId = plugin.activeSessionId;
      } else {
         sessionId = null;
      }

      Map event = BridgeMappers.sessionFailureMap(failure, sessionId);
      Telemetry telemetry = this.this$0.telemetry;
      Object codeValue = event.get("code");
      String failureCode;
      if (codeValue instanceof String) {
         failureCode = (String)codeValue;
      } else {
         failureCode = null;
      }

      // Falls back to "sessionFailure" when the mapped event has no string code.
      if (failureCode == null) {
         failureCode = "sessionFailure";
      }

      telemetry.recordFailure(failureCode, BridgeMappers.toMap(event.get("fields")));
      EventSubscription failureEvents = this.this$0.failureEvents;
      // Telemetry records before this check, so an unset failureEvents still logs the failure and
      // then throws.
      if (failureEvents != null) {
         failureEvents.send(event);
         return Unit.INSTANCE;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("failureEvents");
         throw null;
      }
   }
}
