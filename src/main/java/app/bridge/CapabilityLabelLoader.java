/*
 * Suspend lambda that asks the native scanner library for the capability labels of one kind and
 * maps each label, for the stored locale, through BridgeMappers.capabilityLabelMap. invoke clones
 * the lambda via create with the same kind and locale and runs invokeSuspend straight through,
 * returning the list without suspending.
 */
package app.bridge;

import app.scanner.NativeLoader;
import app.scanner.session.ScannerSdk;
import kotlin.collections.CollectionsKt;
import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.CapabilityLabel;
import com.weltetra.scannersdk.model.CapabilityLabelKind;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Locale;

public final class CapabilityLabelLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CapabilityLabelKind kind;
   public final Locale locale;

   public CapabilityLabelLoader(CapabilityLabelKind kind, Locale locale, Continuation completion) {
      super(2, completion);
      this.kind = kind;
      this.locale = locale;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((CapabilityLabelLoader)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new CapabilityLabelLoader(this.kind, this.locale, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      ScannerSdk sdk = ScannerSdk.INSTANCE;
      CapabilityLabelKind kind = this.kind;
      // A null kind throws here, before the native call; the kind is handed to JNI only as its
      // getValue() code.
      Intrinsics.checkNotNullParameter(kind, "kind");
      // reading the field forces NativeLoader to initialize before the JNI call
      Object nativeLoader = NativeLoader.INSTANCE;
      Iterable labels = ScannerJni.INSTANCE.nativeGetCapabilityLabels(kind.getValue());
      ArrayList mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(labels, 10));
      for (CapabilityLabel label : (Iterable<CapabilityLabel>)labels) {
         Locale locale = this.locale;
         // The locale is checked inside the loop, so a null locale throws only when at least one
         // label comes back; an empty label list returns an empty list even with a null locale.
         Intrinsics.checkNotNull(locale);
         mapped.add(BridgeMappers.capabilityLabelMap(label, locale));
      }
      return mapped;
   }
}
