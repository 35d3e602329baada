/*
 * Gives each receive device type a fixed localization key and display text; the default branch
 * throws NoWhenBranchMatchedException for any constant other than the three handled ones.
 */
package com.weltetra.scannersdk.model;

import kotlin.NoWhenBranchMatchedException;

public final class ReceiveDeviceTypeKt {
   public static final ReceiveDeviceTypeLabel localizedLabel(ReceiveDeviceType type) {
      switch (type) {
         case WINDOWS:
            return new ReceiveDeviceTypeLabel("nsdk.receive_device_type.windows", "Windows");
         case MAC_OS_IOS:
            return new ReceiveDeviceTypeLabel("nsdk.receive_device_type.mac_ios", "Mac/iOS");
         case ANDROID:
            return new ReceiveDeviceTypeLabel("nsdk.receive_device_type.android", "Android");
         default:
            throw new NoWhenBranchMatchedException();
      }
   }
}
