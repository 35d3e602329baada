/*
 * Suspend lambda that builds a session failure event through BridgeMappers.sessionFailureMap,
 * records it in telemetry under its code and sends it on failureEvents. The session id comes from
 * the plugin's active session, and only when the failure belongs to the active device; the failure
 * itself is stored by create and read back in invokeSuspend.
 */
package app.bridge;

import com.weltetra.scannersdk.model.SessionFailure;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Map;

public final class SessionFailureReporter extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object failure;
   public final ScannerBridgePlugin plugin;

   public SessionFailureReporter(ScannerBridgePlugin plugin, Continuation completion) {
      super(2, completion);
      this.plugin = plugin;
   }

   @Override
   public final Object invoke(Object failure, Object completion) {
      return ((SessionFailureReporter)this.create(failure, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      SessionFailureReporter reporter = new SessionFailureReporter(this.plugin, completion);
      reporter.failure = value;
      return reporter;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      SessionFailure failure = (SessionFailure)this.failure;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      String deviceId = failure.getDeviceId();
      String sessionId;
      // Both conditions must hold: a non-blank active session and a device id equal to the active
      // one, compared null-safely by Intrinsics.areEqual. A failure from device B while A is
      // active therefore gets a null session id.
      if (!StringsKt.isBlank(plugin.activeSessionId) && Intrinsics.areEqual(deviceId, plugin.activeDeviceId)) {
         sessionId = plugin.activeSessionId;
      } else {
         sessionId = null;
      }

      Map event = BridgeMappers.sessionFailureMap(failure, sessionId);
      Telemetry telemetry = this.plugin.telemetry;
      Object codeValue = event.get("code");
      String failureCode;
      if (codeValue instanceof String) {
         failureCode = (String)codeValue;
      } else {
         failureCode = null;
      }

      // A missing or non-string code is recorded as "sessionFailure".
      if (failureCode == null) {
         failureCode = "sessionFailure";
      }

      // Telemetry is written before the failureEvents check, so it still happens when the
      // subscription is missing and the throw follows.
      telemetry.recordFailure(failureCode, BridgeMappers.stringKeyedMap(event.get("fields")));
      EventSubscription failureEvents = this.plugin.failureEvents;
      if (failureEvents != null) {
         failureEvents.send(event);
         return Unit.INSTANCE;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("failureEvents");
         throw null;
      }
   }
}
