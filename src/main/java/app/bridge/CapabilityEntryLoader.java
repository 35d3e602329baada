package app.bridge;

import app.scanner.session.ScannerSdk;
import collections.Iterables;
import com.weltetra.scannersdk.TransportType;
import com.weltetra.scannersdk.model.CapabilityEntry;
import continuations.SuspendLambda;
import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import intrinsics.SuspendState;
import results.Results;

import java.util.ArrayList;

/**
 * Two-argument suspend lambda that loads the capability entries for one model key and transport,
 * then maps each one with BridgeMappers.capabilityEntryMap. It never suspends.
 */
public final class CapabilityEntryLoader extends SuspendLambda implements Function2 {
   public final String modelKey;
   public final TransportType transportType;

   public CapabilityEntryLoader(String modelKey, TransportType transportType, Continuation completion) {
      super(2, completion);
      this.modelKey = modelKey;
      this.transportType = transportType;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((CapabilityEntryLoader)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      return (Continuation)(new CapabilityEntryLoader(this.modelKey, this.transportType, completion));
   }

   @Override
   public final Object invokeSuspend(Object result) {
      SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
      Results.throwOnFailure(result);
      ScannerSdk sdk = ScannerSdk.INSTANCE;
      Iterable entries = ScannerSdk.getCapabilityEntries(this.modelKey, this.transportType);
      // The list is presized from the entry count when the iterable reports one. The result keeps
      // the SDK's order, one map per entry, and is empty when no entries come back.
      ArrayList mapped = new ArrayList(Iterables.collectionSizeOrDefault(entries));
      for (CapabilityEntry entry : (Iterable<CapabilityEntry>)entries) {
         mapped.add(BridgeMappers.capabilityEntryMap(entry));
      }
      return mapped;
   }
}
