/*
 * Maps the host platform names that arrive in protocol data to three enum constants, each with a
 * set of accepted aliases and a display name. Companion.fromProtocolValue trims the incoming
 * string, then walks the constants in declaration order, comparing it case-insensitively with
 * every alias. It returns the first constant with a matching alias, or null when none matches.
 */
package com.weltetra.scannersdk.model;

import kotlin.collections.SetsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.Set;

public enum ReceiveDeviceType {
   WINDOWS(SetsKt.setOf(new String[]{"Windows", "Windows System Device"}), "Windows"),
   MAC_OS_IOS(SetsKt.setOf(new String[]{"MacOS/IOS", "IPhone/IPad/Mac Device", "Mac/iOS"}), "Mac/iOS"),
   ANDROID(SetsKt.setOf(new String[]{"Android", "Android System Device", "Androd"}), "Android");

   /**
    * Every alias here resolves to this constant, while the display name is separate, so "Windows
    * System Device" parses to WINDOWS but shows as "Windows".
    */
   private final Set<String> protocolValues;
   private final String displayName;

   private static final EnumEntries<ReceiveDeviceType> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static final ReceiveDeviceType.Companion Companion = new ReceiveDeviceType.Companion();

   ReceiveDeviceType(Set<String> protocolValues, String displayName) {
      this.protocolValues = protocolValues;
      this.displayName = displayName;
   }

   public static EnumEntries<ReceiveDeviceType> getEntries() {
      return $ENTRIES;
   }

   public final String getDisplayName() {
      return this.displayName;
   }

   public final Set<String> getProtocolValues() {
      return this.protocolValues;
   }

   public static final class Companion {
      private Companion() {
      }

      // Matches the trimmed value case-insensitively against each type's protocol values.
      public final ReceiveDeviceType fromProtocolValue(String value) {
         // Trimming first means input such as " android " still matches ANDROID through its
         // "Android" alias.
         String normalized = StringsKt.trim((CharSequence)value).toString();

         for(ReceiveDeviceType type : ReceiveDeviceType.getEntries()) {
            Set<String> protocolValues = type.getProtocolValues();
            boolean matches;
            if (protocolValues.isEmpty()) {
               matches = false;
            } else {
               Iterator<String> iterator = protocolValues.iterator();

               while(true) {
                  if (!iterator.hasNext()) {
                     matches = false;
                     break;
                  }

                  String alias = iterator.next();
                  // The true argument ignores case, so "MACOS/IOS" matches MAC_OS_IOS.
                  if (StringsKt.equals(alias, normalized, true)) {
                     matches = true;
                     break;
                  }
               }
            }

            if (matches) {
               return type;
            }
         }

         // Unrecognized or blank input yields null rather than a default constant.
         return null;
      }
   }
}
