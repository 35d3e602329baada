package com.weltetra.scannersdk.model;

import java.util.Locale;

public final class KeyboardLayoutKt {
   public static final KeyboardLayoutLabel localizedLabel(KeyboardLayout layout) {
      String code = layout.getCode();
      Locale locale = Locale.US;
      // Locale.US keeps the key the same whatever the device's default locale is.
      code = code.toLowerCase(locale);
      return new KeyboardLayoutLabel("nsdk.keyboard_layout." + code, layout.getCode());
   }
}
