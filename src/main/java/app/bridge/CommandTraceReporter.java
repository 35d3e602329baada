/*
 * Suspend lambda that turns one CommandTrace into a flat map and sends it on the plugin's
 * commandTraceEvents subscription. create stores the incoming trace in the trace field, and
 * invokeSuspend reads it back together with the plugin's activeDeviceId and activeSessionId as
 * they are when the lambda runs. Blank strings are turned into null throughout, so receivers see
 * an absent value rather than an empty one.
 */
package app.bridge;

import kotlin.collections.MapsKt;
import com.weltetra.scannersdk.model.CommandTrace;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Locale;

public final class CommandTraceReporter extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Set by create from the value passed to invoke; holds a CommandTrace and is cast back in
    * invokeSuspend.
    */
   public Object trace;
   public final ScannerBridgePlugin plugin;

   public CommandTraceReporter(ScannerBridgePlugin plugin, Continuation completion) {
      super(2, completion);
      this.plugin = plugin;
   }

   @Override
   public final Object invoke(Object trace, Object completion) {
      // create copies the trace into a new instance, so each call works on its own object holding
      // its own trace.
      return ((CommandTraceReporter)this.create(trace, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      CommandTraceReporter reporter = new CommandTraceReporter(this.plugin, completion);
      reporter.trace = value;
      return reporter;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CommandTrace trace = (CommandTrace)this.trace;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      EventSubscription commandTraceEvents = plugin.commandTraceEvents;
      // A null subscription means the event channel was never set; the else branch throws
      // UninitializedPropertyAccessException instead of dropping the trace silently.
      if (commandTraceEvents != null) {
         String deviceId = plugin.activeDeviceId;
         // isBlank counts empty and whitespace-only ids as missing, so an id of "  " is sent as
         // null.
         if (StringsKt.isBlank(deviceId)) {
            deviceId = null;
         }

         String sessionId = plugin.activeSessionId;
         if (StringsKt.isBlank(sessionId)) {
            sessionId = null;
         }

         Pair deviceIdPair = new Pair("deviceId", deviceId);
         Pair sessionIdPair = new Pair("sessionId", sessionId);
         // Timestamps, duration, resolvedModelKey, error code, the three flags and operation pass
         // through as the trace gives them; only the string fields further down get the
         // blank-to-null step.
         Pair timestampMs = new Pair("timestampMs", trace.getTimestampMs());
         Pair durationMs = new Pair("durationMs", trace.getDurationMs());
         Pair transportType = new Pair("transportType", trace.getTransportType().name());
         Pair resolvedModelKey = new Pair("resolvedModelKey", trace.getResolvedModelKey());
         Pair kind = new Pair("kind", trace.getKind().name());
         Pair errorCode = new Pair("errorCode", trace.getErrorCode());
         Pair acknowledged = new Pair("acknowledged", trace.getAcknowledged());
         Pair requestAvailable = new Pair("requestAvailable", trace.getRequestAvailable());
         Pair responseAvailable = new Pair("responseAvailable", trace.getResponseAvailable());
         Pair operation = new Pair("operation", trace.getOperation());
         String entryKey = trace.getEntryKey();
         Pair entryKeyPair = new Pair("entryKey", StringsKt.isBlank(entryKey) ? null : entryKey);
         String semanticKey = trace.getSemanticKey();
         Pair semanticKeyPair = new Pair("semanticKey", StringsKt.isBlank(semanticKey) ? null : semanticKey);
         String domainKey = trace.getDomainKey();
         Pair domainKeyPair = new Pair("domainKey", StringsKt.isBlank(domainKey) ? null : domainKey);
         // The enum name is lowercased with Locale.ROOT so the result does not depend on the
         // device locale; a constant named FOO is sent as "foo".
         String routeSource = trace.getRouteSource().name().toLowerCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(routeSource, "toLowerCase(...)");
         Pair routeSourcePair = new Pair("routeSource", routeSource);
         String requestText = trace.getRequestText();
         Pair requestTextPair = new Pair("requestText", StringsKt.isBlank(requestText) ? null : requestText);
         String requestHex = trace.getRequestHex();
         Pair requestHexPair = new Pair("requestHex", StringsKt.isBlank(requestHex) ? null : requestHex);
         String responseText = trace.getResponseText();
         Pair responseTextPair = new Pair("responseText", StringsKt.isBlank(responseText) ? null : responseText);
         String responseHex = trace.getResponseHex();
         Pair responseHexPair = new Pair("responseHex", StringsKt.isBlank(responseHex) ? null : responseHex);
         // mapOf with several pairs keeps the listed key order; all twenty keys are always
         // present, with null values for the blanked fields.
         commandTraceEvents.send(MapsKt.mapOf(new Pair[]{deviceIdPair, sessionIdPair, timestampMs, durationMs, transportType, resolvedModelKey, kind, errorCode, acknowledged, requestAvailable, responseAvailable, operation, entryKeyPair, semanticKeyPair, domainKeyPair, routeSourcePair, requestTextPair, requestHexPair, responseTextPair, responseHexPair}));
         return Unit.INSTANCE;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("commandTraceEvents");
         throw null;
      }
   }
}
