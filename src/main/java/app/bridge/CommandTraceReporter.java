package app.bridge;

import collections.PairMapBuilder;
import com.weltetra.scannersdk.model.CommandTrace;
import continuations.SuspendLambda;
import core.CommandLabelPair;
import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import intrinsics.SuspendState;
import results.Results;
import runtime.Intrinsics;
import text.StringUtils;

import java.util.Locale;

/**
 * Maps a CommandTrace into a flat event of twenty fields for commandTraceEvents, tagged with the
 * active device and session.
 */
public final class CommandTraceReporter extends SuspendLambda implements Function2 {
   public Object L$0;
   public final ScannerBridgePlugin this$0;

   public CommandTraceReporter(ScannerBridgePlugin plugin, Continuation completion) {
      super(2, completion);
      this.this$0 = plugin;
   }

   @Override
   public final Object invoke(Object trace, Object completion) {
      return ((CommandTraceReporter)this.create((Continuation)completion, trace)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      CommandTraceReporter reporter = new CommandTraceReporter(this.this$0, completion);
      reporter.L$0 = value;
      return (Continuation)reporter;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CommandTrace trace = (CommandTrace)this.L$0;
      SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
      Results.throwOnFailure(result);
      ScannerBridgePlugin plugin = this.this$0;
      EventSubscription commandTraceEvents = plugin.commandTraceEvents;
      // This check comes first, so when commandTraceEvents is unset nothing is built and an
      // uninitialized-property exception is thrown.
      if (commandTraceEvents != null) {
         String deviceId = plugin.activeDeviceId;
         // Blank device and session ids are sent as null, so listeners only need a null check.
         if (StringUtils.isBlank(deviceId)) {
            deviceId = null;
         }

         String sessionId = plugin.activeSessionId;
         if (StringUtils.isBlank(sessionId)) {
            sessionId = null;
         }

         CommandLabelPair deviceIdPair = new CommandLabelPair("deviceId", deviceId);
         CommandLabelPair sessionIdPair = new CommandLabelPair("sessionId", sessionId);
         CommandLabelPair timestampMs = new CommandLabelPair("timestampMs", trace.getTimestampMs());
         CommandLabelPair durationMs = new CommandLabelPair("durationMs", trace.getDurationMs());
         CommandLabelPair transportType = new CommandLabelPair("transportType", trace.getTransportType().name());
         CommandLabelPair resolvedModelKey = new CommandLabelPair("resolvedModelKey", trace.getResolvedModelKey());
         CommandLabelPair kind = new CommandLabelPair("kind", trace.getKind().name());
         CommandLabelPair errorCode = new CommandLabelPair("errorCode", trace.getErrorCode());
         CommandLabelPair acknowledged = new CommandLabelPair("acknowledged", trace.getAcknowledged());
         // requestAvailable and responseAvailable come straight from the trace. They are sent
         // whether or not the matching text and hex fields end up null.
         CommandLabelPair requestAvailable = new CommandLabelPair("requestAvailable", trace.getRequestAvailable());
         CommandLabelPair responseAvailable = new CommandLabelPair("responseAvailable", trace.getResponseAvailable());
         CommandLabelPair operation = new CommandLabelPair("operation", trace.getOperation());
         // Every optional text field follows the same rule: a blank value is sent as null.
         String entryKey = trace.getEntryKey();
         CommandLabelPair entryKeyPair = new CommandLabelPair("entryKey", StringUtils.isBlank(entryKey) ? null : entryKey);
         String semanticKey = trace.getSemanticKey();
         CommandLabelPair semanticKeyPair = new CommandLabelPair("semanticKey", StringUtils.isBlank(semanticKey) ? null : semanticKey);
         String domainKey = trace.getDomainKey();
         CommandLabelPair domainKeyPair = new CommandLabelPair("domainKey", StringUtils.isBlank(domainKey) ? null : domainKey);
         // Locale.ROOT keeps the lowercase route source the same on every device locale.
         String routeSource = trace.getRouteSource().name().toLowerCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(routeSource, "toLowerCase(...)");
         CommandLabelPair routeSourcePair = new CommandLabelPair("routeSource", routeSource);
         String requestText = trace.getRequestText();
         CommandLabelPair requestTextPair = new CommandLabelPair("requestText", StringUtils.isBlank(requestText) ? null : requestText);
         String requestHex = trace.getRequestHex();
         CommandLabelPair requestHexPair = new CommandLabelPair("requestHex", StringUtils.isBlank(requestHex) ? null : requestHex);
         String responseText = trace.getResponseText();
         CommandLabelPair responseTextPair = new CommandLabelPair("responseText", StringUtils.isBlank(responseText) ? null : responseText);
         String responseHex = trace.getResponseHex();
         CommandLabelPair responseHexPair = new CommandLabelPair("responseHex", StringUtils.isBlank(responseHex) ? null : responseHex);
         commandTraceEvents.send(PairMapBuilder.mapOf(new CommandLabelPair[]{deviceIdPair, sessionIdPair, timestampMs, durationMs, transportType, resolvedModelKey, kind, errorCode, acknowledged, requestAvailable, responseAvailable, operation, entryKeyPair, semanticKeyPair, domainKeyPair, routeSourcePair, requestTextPair, requestHexPair, responseTextPair, responseHexPair}));
         return Unit.INSTANCE;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("commandTraceEvents");
         throw null;
      }
   }
}
