package com.weltetra.scannersdk.model;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class MasterCommandKt {
   /**
    * Every MasterCommand has an entry here, keyed "nsdk.master_command." plus the lowercased enum
    * name. The fallback text is the constant name itself, as KeyboardLayoutKt uses the code.
    */
   static final Map<MasterCommand, MasterCommandLabel> fallbackMasterCommandLabels;

   static {
      Map<MasterCommand, MasterCommandLabel> labels = new LinkedHashMap<>();
      for (MasterCommand command : MasterCommand.getEntries()) {
         // Locale.US keeps the key the same whatever the device's default locale is.
         String key = command.name().toLowerCase(Locale.US);
         labels.put(command, new MasterCommandLabel("nsdk.master_command." + key, command.name()));
      }
      fallbackMasterCommandLabels = labels;
   }
}
