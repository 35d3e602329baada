/*
 * Suspend lambda that fetches the capability entries for one model key and transport type from
 * ScannerSdk and turns each into a bridge value through BridgeMappers.capabilityEntryMap,
 * returning the resulting list. invoke builds a fresh instance through create carrying the same
 * two fields, then runs invokeSuspend once; the body never suspends.
 */
package app.bridge;

import app.scanner.session.ScannerSdk;
import kotlin.collections.CollectionsKt;
import com.weltetra.scannersdk.TransportType;
import com.weltetra.scannersdk.model.CapabilityEntry;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

import java.util.ArrayList;

public final class CapabilityEntryLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String modelKey;
   public final TransportType transportType;

   public CapabilityEntryLoader(String modelKey, TransportType transportType, Continuation completion) {
      super(2, completion);
      this.modelKey = modelKey;
      this.transportType = transportType;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // create ignores its first argument and keeps only the completion, so each invoke runs on
      // its own copy rather than on this instance.
      return ((CapabilityEntryLoader)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new CapabilityEntryLoader(this.modelKey, this.transportType, completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      ScannerSdk sdk = ScannerSdk.INSTANCE;
      Iterable entries = ScannerSdk.getCapabilityEntries(this.modelKey, this.transportType);
      // collectionSizeOrDefault gives the entry count when the Iterable is a Collection and 10
      // otherwise; the loop adds exactly one mapped element per entry, in the SDK's order.
      ArrayList mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
      for (CapabilityEntry entry : (Iterable<CapabilityEntry>)entries) {
         mapped.add(BridgeMappers.capabilityEntryMap(entry));
      }
      return mapped;
   }
}
