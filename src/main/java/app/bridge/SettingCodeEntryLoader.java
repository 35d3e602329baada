/*
 * Suspend lambda that loads the setting code entries for a model key and transport type from the
 * native scanner library and turns each one into a map for the bridge. Inputs are checked before
 * the JNI call: a null transport type or a blank model key throws. Each entry's map gets a display
 * name, a lowercased risk level and a support status derived from whether static or template codes
 * are supported.
 */
package app.bridge;

import app.scanner.NativeLoader;
import app.scanner.session.ScannerSdk;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import com.weltetra.scannersdk.TransportType;
import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.SettingCodeEntry;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Locale;

public final class SettingCodeEntryLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String modelKey;
   public final TransportType transportType;

   public SettingCodeEntryLoader(String modelKey, TransportType transportType, Continuation completion) {
      super(2, completion);
      this.modelKey = modelKey;
      this.transportType = transportType;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((SettingCodeEntryLoader)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new SettingCodeEntryLoader(this.modelKey, this.transportType, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      ScannerSdk sdk = ScannerSdk.INSTANCE;
      TransportType transportType = this.transportType;
      // A null transportType fails here; the native call receives only its getValue() code.
      Intrinsics.checkNotNullParameter(transportType, "transportType");
      String modelKey = this.modelKey;
      // Blank covers empty and whitespace-only keys, so " " throws IllegalArgumentException before
      // NativeLoader is touched.
      if (StringsKt.isBlank(modelKey)) {
         throw new IllegalArgumentException("modelKey must not be blank");
      } else {
         // reading the field forces NativeLoader to initialize before the JNI call
         Object nativeLoader = NativeLoader.INSTANCE;
         Iterable entries = ScannerJni.INSTANCE.nativeGetSettingCodeEntries(modelKey, transportType.getValue());
         // The list starts at the entry count when entries is a Collection and at capacity 10
         // otherwise; entries map one-to-one, in order.
         ArrayList mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
         for (SettingCodeEntry entry : (Iterable<SettingCodeEntry>)entries) {
            Pair codeKey = new Pair("codeKey", entry.getCodeKey());
            Pair entryKey = new Pair("entryKey", entry.getEntryKey());
            Pair symbology = new Pair("symbology", BridgeMappers.symbologyName(entry.getSymbology()));
            Pair requiresValue = new Pair("requiresValue", entry.getRequiresValue());
            Pair valueKind = new Pair("valueKind", BridgeMappers.capabilityValueKindName(entry.getValueKind()));
            // value and payloadText pass through unchanged, while symbology and valueKind above
            // are converted to names by the BridgeMappers helpers.
            Pair value = new Pair("value", entry.getValue());
            Pair payloadText = new Pair("payloadText", entry.getPayloadText());
            String displayName = entry.getSemanticKey();
            // displayName falls back to entryKey when semanticKey is blank, so semanticKey "  "
            // with entryKey "k1" gives displayName "k1".
            if (StringsKt.isBlank(displayName)) {
               displayName = entry.getEntryKey();
            }
            Pair displayNamePair = new Pair("displayName", displayName);
            Pair resolvedDisplayName = new Pair("resolvedDisplayName", "");
            // Lowercased with Locale.ROOT so the risk level string is the same whatever the device
            // locale.
            String riskLevel = entry.getRiskLevel().name().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(riskLevel, "toLowerCase(...)");
            Pair riskLevelPair = new Pair("riskLevel", riskLevel);
            // An entry is "unsupported" only when neither static nor template codes are supported;
            // either flag being true makes it "supported".
            String supportStatus = !entry.getSupportsStaticCode() && !entry.getSupportsTemplateCode() ? "unsupported" : "supported";
            Pair supportStatusPair = new Pair("supportStatus", supportStatus);
            // reasonCode repeats the same test: "settingCodeUnsupported" for unsupported entries
            // and null otherwise, with the key kept in the map either way.
            String reasonCode = !entry.getSupportsStaticCode() && !entry.getSupportsTemplateCode() ? "settingCodeUnsupported" : null;
            mapped.add(MapsKt.mapOf(new Pair[]{codeKey, entryKey, symbology, requiresValue, valueKind, value, payloadText, displayNamePair, resolvedDisplayName, riskLevelPair, supportStatusPair, new Pair("reasonCode", reasonCode)}));
         }
         return mapped;
      }
   }
}
