package app.bridge;

import app.scanner.NativeLoader;
import app.scanner.session.ScannerSdk;
import collections.Iterables;
import collections.PairMapBuilder;
import com.weltetra.scannersdk.TransportType;
import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.SettingCodeEntry;
import continuations.SuspendLambda;
import core.CommandLabelPair;
import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import intrinsics.SuspendState;
import results.Results;
import runtime.Intrinsics;
import text.StringUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Loads the setting-code entries for a model key and transport. Each entry becomes a flat map of
 * twelve fields for the bridge.
 */
public final class SettingCodeEntryLoader extends SuspendLambda implements Function2 {
   public final String modelKey;
   public final TransportType transportType;

   public SettingCodeEntryLoader(String modelKey, TransportType transportType, Continuation completion) {
      super(2, completion);
      this.modelKey = modelKey;
      this.transportType = transportType;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((SettingCodeEntryLoader)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      return (Continuation)(new SettingCodeEntryLoader(this.modelKey, this.transportType, completion));
   }

   @Override
   public final Object invokeSuspend(Object result) {
      SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
      Results.throwOnFailure(result);
      ScannerSdk sdk = ScannerSdk.INSTANCE;
      TransportType transportType = this.transportType;
      Intrinsics.checkNotNullParameter(transportType, "transportType");
      String modelKey = this.modelKey;
      // A blank model key throws before NativeLoader is touched, so no native call is made. The
      // transport has already been null-checked by this point.
      if (StringUtils.isBlank(modelKey)) {
         throw new IllegalArgumentException("modelKey must not be blank");
      } else {
         // reading the field forces NativeLoader to initialize before the JNI call
         Object nativeLoader = NativeLoader.INSTANCE;
         Iterable entries = ScannerJni.INSTANCE.nativeGetSettingCodeEntries(modelKey, transportType.getValue());
         ArrayList mapped = new ArrayList(Iterables.collectionSizeOrDefault(entries));
         for (SettingCodeEntry entry : (Iterable<SettingCodeEntry>)entries) {
            CommandLabelPair codeKey = new CommandLabelPair("codeKey", entry.getCodeKey());
            CommandLabelPair entryKey = new CommandLabelPair("entryKey", entry.getEntryKey());
            CommandLabelPair symbology = new CommandLabelPair("symbology", BridgeMappers.symbologyName(entry.getSymbology()));
            CommandLabelPair requiresValue = new CommandLabelPair("requiresValue", entry.getRequiresValue());
            CommandLabelPair valueKind = new CommandLabelPair("valueKind", BridgeMappers.valueKindName(entry.getValueKind()));
            CommandLabelPair value = new CommandLabelPair("value", entry.getValue());
            CommandLabelPair payloadText = new CommandLabelPair("payloadText", entry.getPayloadText());
            // When the semantic key is blank, displayName falls back to entryKey. For example, a
            // semantic key of only spaces shows the entry key instead.
            String displayName = entry.getSemanticKey();
            if (StringUtils.isBlank(displayName)) {
               displayName = entry.getEntryKey();
            }
            CommandLabelPair displayNamePair = new CommandLabelPair("displayName", displayName);
            // resolvedDisplayName is always sent as an empty string from here.
            CommandLabelPair resolvedDisplayName = new CommandLabelPair("resolvedDisplayName", "");
            // Locale.ROOT keeps the lowercasing independent of the device locale. A constant named
            // HIGH becomes "high" even under a Turkish locale.
            String riskLevel = entry.getRiskLevel().name().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(riskLevel, "toLowerCase(...)");
            CommandLabelPair riskLevelPair = new CommandLabelPair("riskLevel", riskLevel);
            // An entry is "unsupported" only when it supports neither static nor template codes.
            // The same condition sets reasonCode to "settingCodeUnsupported". Otherwise reasonCode
            // is null, but the key is still present.
            String supportStatus = !entry.getSupportsStaticCode() && !entry.getSupportsTemplateCode() ? "unsupported" : "supported";
            CommandLabelPair supportStatusPair = new CommandLabelPair("supportStatus", supportStatus);
            String reasonCode = !entry.getSupportsStaticCode() && !entry.getSupportsTemplateCode() ? "settingCodeUnsupported" : null;
            mapped.add(PairMapBuilder.mapOf(new CommandLabelPair[]{codeKey, entryKey, symbology, requiresValue, valueKind, value, payloadText, displayNamePair, resolvedDisplayName, riskLevelPair, supportStatusPair, new CommandLabelPair("reasonCode", reasonCode)}));
         }
         return mapped;
      }
   }
}
