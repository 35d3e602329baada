/*
 * Pairs a localization key built from the lowercased layout code with the layout's unchanged code.
 */
package com.weltetra.scannersdk.model;

import java.util.Locale;

public final class KeyboardLayoutKt {
   public static final KeyboardLayoutLabel localizedLabel(KeyboardLayout layout) {
      String code = layout.getCode();
      // Locale.US keeps lowercasing stable regardless of the device locale, for example avoiding
      // the Turkish dotless i.
      code = code.toLowerCase(Locale.US);
      return new KeyboardLayoutLabel("nsdk.keyboard_layout." + code, layout.getCode());
   }
}
