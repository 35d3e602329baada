/*
 * Suspend lambda that masks byte payloads in a debug message, records the masked text with the
 * plugin's telemetry, then sends it on debugEvents with an empty fields map and the current
 * wall-clock time. The first pass matches, case-insensitively, keys such as hex, request, payload
 * or scan followed by "=" and a value running up to whitespace, a comma or a semicolon, and
 * rewrites each match through ByteFormatter(10). create stores the message string, and both passes
 * finish before either sink sees the text.
 */
package app.bridge;

import app.platform.bridge.ByteFormatter;
import kotlin.collections.MapsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.util.regex.Pattern;

public final class DebugMessageReporter extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object message;
   public final ScannerBridgePlugin plugin;

   public DebugMessageReporter(ScannerBridgePlugin plugin, Continuation completion) {
      super(2, completion);
      this.plugin = plugin;
   }

   @Override
   public final Object invoke(Object message, Object completion) {
      return ((DebugMessageReporter)this.create(message, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      DebugMessageReporter reporter = new DebugMessageReporter(this.plugin, completion);
      reporter.message = value;
      return reporter;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      String message = (String)this.message;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      // masks key=value payloads, then any remaining runs of hex byte pairs
      String masked = (new Regex("(?i)\\b(hex|rawbytes|textbytes|request|response|payload|scan)\\s*=\\s*[^\\s,;]+")).replace(message, new ByteFormatter(10));
      // Matches at least three two-digit hex groups joined by a space, colon, dot or dash, so
      // "0a:1b:2c" becomes <redacted-hex> while "0a:1b" is left as it is.
      Pattern hexPattern = Pattern.compile("(?i)\\b[0-9a-f]{2}(?:[ :.-][0-9a-f]{2}){2,}\\b");
      Intrinsics.checkNotNullExpressionValue(hexPattern, "compile(...)");
      Intrinsics.checkNotNullParameter(masked, "input");
      String redacted = hexPattern.matcher(masked).replaceAll("<redacted-hex>");
      Intrinsics.checkNotNullExpressionValue(redacted, "replaceAll(...)");
      // Telemetry is written before the debugEvents null check, so the masked line is still
      // recorded when the throw below follows.
      plugin.telemetry.recordDebug(redacted, MapsKt.emptyMap());
      EventSubscription debugEvents = plugin.debugEvents;
      if (debugEvents != null) {
         debugEvents.send(MapsKt.mapOf(new Pair[]{new Pair("message", redacted), new Pair("fields", MapsKt.emptyMap()), new Pair("happenedAtMs", System.currentTimeMillis())}));
         return Unit.INSTANCE;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("debugEvents");
         throw null;
      }
   }
}
