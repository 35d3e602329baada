/*
 * Singleton that reads a master command's label from the shared fallback table; MapsKt.getValue
 * throws NoSuchElementException for a command missing from it.
 */
package com.weltetra.scannersdk.model;

import kotlin.collections.MapsKt;

public final class RuntimeMasterCommandLabels {
   public static final RuntimeMasterCommandLabels INSTANCE = new RuntimeMasterCommandLabels();

   private RuntimeMasterCommandLabels() {
   }

   public final MasterCommandLabel getLabel(MasterCommand command) {
      return MapsKt.getValue(MasterCommandKt.fallbackMasterCommandLabels, command);
   }
}
