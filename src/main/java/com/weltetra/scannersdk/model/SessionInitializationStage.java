/*
 * Enumerates session initialization stages, each tied to an integer code. Companion.fromValue
 * scans the constants in declaration order and returns the one whose code matches, falling back to
 * UNKNOWN.
 */
package com.weltetra.scannersdk.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SessionInitializationStage {
   STARTED(0),
   READING_DEVICE_INFO(1),
   READING_BATTERY(2),
   READING_CAPABILITY_SUMMARY(3),
   READING_OPERATION_SUPPORT(4),
   COMPLETED(5),
   FAILED(6),
   /**
    * -1 lies outside the 0 to 6 range the other stages use, so fromValue(-1) and any unmatched
    * code both give UNKNOWN.
    */
   UNKNOWN(-1);

   private final int value;

   private static final EnumEntries<SessionInitializationStage> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static final SessionInitializationStage.Companion Companion = new SessionInitializationStage.Companion();

   SessionInitializationStage(int value) {
      this.value = value;
   }

   public static EnumEntries<SessionInitializationStage> getEntries() {
      return $ENTRIES;
   }

   public final int getValue() {
      return this.value;
   }

   public static final class Companion {
      private Companion() {
      }

      public final SessionInitializationStage fromValue(int value) {
         for(SessionInitializationStage stage : SessionInitializationStage.getEntries()) {
            if (stage.getValue() == value) {
               return stage;
            }
         }

         // Codes without a constant, e.g. 7 or 42, map to UNKNOWN, so fromValue never returns
         // null.
         return SessionInitializationStage.UNKNOWN;
      }
   }
}
