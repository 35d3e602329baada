/*
 * Holds a labelled terminator byte sequence with a hex summary, plus four predefined presets (CR,
 * LF, CRLF, TAB) collected in DEFAULTS in that order. The bytes are copied on construction and
 * again on every read, so a preset never shares an array with its callers.
 */
package com.weltetra.scannersdk.model;

import kotlin.collections.CollectionsKt;

import java.util.Arrays;
import java.util.List;

public final class ScanTerminatorPreset {
   private final String label;
   /**
    * Hex text for display, e.g. "0D 0A" for CRLF's bytes {13, 10}. It is passed in separately, and
    * the constructor does not check that it agrees with the bytes.
    */
   private final String summary;
   private final byte[] bytesValue;
   public static final ScanTerminatorPreset.Companion Companion = new ScanTerminatorPreset.Companion();
   public static final ScanTerminatorPreset CR = new ScanTerminatorPreset("CR", "0D", new byte[]{13});
   public static final ScanTerminatorPreset LF = new ScanTerminatorPreset("LF", "0A", new byte[]{10});
   public static final ScanTerminatorPreset CRLF = new ScanTerminatorPreset("CRLF", "0D 0A", new byte[]{13, 10});
   public static final ScanTerminatorPreset TAB = new ScanTerminatorPreset("TAB", "09", new byte[]{9});
   public static final List<ScanTerminatorPreset> DEFAULTS = CollectionsKt.listOf(new ScanTerminatorPreset[]{CR, LF, CRLF, TAB});

   public ScanTerminatorPreset(String label, String summary, byte[] bytes) {
      this.label = label;
      this.summary = summary;
      // Copying here means later writes to the caller's array cannot change the preset.
      this.bytesValue = Arrays.copyOf(bytes, bytes.length);
   }

   public final String getLabel() {
      return this.label;
   }

   public final String getSummary() {
      return this.summary;
   }

   // Returns a defensive copy so callers cannot modify the preset.
   public final byte[] getBytes() {
      return Arrays.copyOf(this.bytesValue, this.bytesValue.length);
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
