/*
 * Resolves a data rule kind's label by first asking the native library with the kind's numeric
 * value. It falls back to the built-in table when that call throws or returns null.
 */
package com.weltetra.scannersdk.model;

import kotlin.collections.MapsKt;

import com.weltetra.scannersdk.jni.ScannerJni;

public final class RuntimeDataRuleKindLabels {
   public static final RuntimeDataRuleKindLabels INSTANCE = new RuntimeDataRuleKindLabels();

   private RuntimeDataRuleKindLabels() {
   }

   public final DataRuleKindLabel getLabel(DataRuleKind kind) {
      // Any failure of the native lookup falls back to the built-in label table.
      DataRuleKindLabel label;
      try {
         label = ScannerJni.INSTANCE.nativeGetDataRuleKindLabel(kind.getValue());
      } catch (Throwable e) {
         label = null;
      }

      // MapsKt.getValue throws NoSuchElementException if the table lacks the kind.
      return label != null ? label : MapsKt.getValue(DataRuleKt.fallbackDataRuleKindLabels, kind);
   }
}
