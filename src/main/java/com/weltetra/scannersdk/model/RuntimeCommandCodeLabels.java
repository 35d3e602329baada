/*
 * Singleton that reads a command code's label from the shared fallback table; MapsKt.getValue
 * throws NoSuchElementException when the command has no entry.
 */
package com.weltetra.scannersdk.model;

import kotlin.collections.MapsKt;

public final class RuntimeCommandCodeLabels {
   public static final RuntimeCommandCodeLabels INSTANCE = new RuntimeCommandCodeLabels();

   private RuntimeCommandCodeLabels() {
   }

   public final CommandCodeLabel getLabel(CommandCode command) {
      return MapsKt.getValue(CommandCodeKt.fallbackCommandCodeLabels, command);
   }
}
