/*
 * Maps each DeviceCharset constant to a label that pairs a localization key under
 * nsdk.device_charset. with English fallback text. Each fallback string equals that constant's own
 * getDisplayName value, so callers without translations see the same text the enum carries, e.g.
 * UTF8_TXT gives "UTF-8 (Text)" both ways.
 */
package com.weltetra.scannersdk.model;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceCharsetKt {
    /**
     * Returns the localization key (prefix `nsdk.device_charset.`) and English fallback label for
     * a {@link DeviceCharset}.
     */
    public static final DeviceCharsetLabel localizedLabel(DeviceCharset charset) {
        Intrinsics.checkNotNullParameter(charset, "<this>");
        switch (charset) {
            case AUTO:
                return new DeviceCharsetLabel("nsdk.device_charset.auto", "Auto");
            case GBK:
                return new DeviceCharsetLabel("nsdk.device_charset.gbk", "GBK");
            case UTF8_WORD:
                return new DeviceCharsetLabel("nsdk.device_charset.utf8_word", "UTF-8 (Word)");
            case ISO_8859:
                return new DeviceCharsetLabel("nsdk.device_charset.iso_iec_8859", "ISO/IEC 8859");
            case NORMAL:
                return new DeviceCharsetLabel("nsdk.device_charset.normal", "Normal");
            case UTF8_TXT:
                return new DeviceCharsetLabel("nsdk.device_charset.utf8_txt", "UTF-8 (Text)");
        }
        // Reached only when the switch matches no case above, such as a DeviceCharset constant
        // that has no branch here; each of the six current constants returns before this point.
        throw new NoWhenBranchMatchedException();
    }
}
