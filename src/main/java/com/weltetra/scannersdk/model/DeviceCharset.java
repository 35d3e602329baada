package com.weltetra.scannersdk.model;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Text encoding setting of the scanner.
 *
 * <p>{@link #getDisplayName()} is an English fallback label; {@link #getProtocolValue()} is the
 * value exchanged with the device.</p>
 */
public enum DeviceCharset {
    /**
     * Constructor order is protocol value, then label. For the two UTF-8 entries these differ, for
     * example "UTF8 (Word)" against "UTF-8 (Word)".
     */
    AUTO("Auto", "Auto"),
    GBK("GBK", "GBK"),
    UTF8_WORD("UTF8 (Word)", "UTF-8 (Word)"),
    ISO_8859("ISO/IEC 8859", "ISO/IEC 8859"),
    NORMAL("Normal", "Normal"),
    UTF8_TXT("UTF8 (Txt)", "UTF-8 (Text)");

    private static final EnumEntries<DeviceCharset> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final String protocolValue;
    private final String displayName;

    DeviceCharset(String protocolValue, String displayName) {
        this.protocolValue = protocolValue;
        this.displayName = displayName;
    }

    public static EnumEntries<DeviceCharset> getEntries() {
        return $ENTRIES;
    }

    public String getProtocolValue() {
        return protocolValue;
    }

    /**
     * English fallback label.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Charset lookup helpers.
     */
    public static final class Companion {
        // Marker constructor used by the static initializer.
        public Companion(DefaultConstructorMarker marker) {
            // Ignores the marker and delegates to the no-argument constructor.
            this();
        }

        private Companion() {

        }

        /**
         * Resolves a trimmed protocol value. Returns {@code null} when no charset matches.
         */
        public final DeviceCharset fromProtocolValue(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            String normalized = StringsKt.trim((CharSequence) value).toString();
            Iterator<DeviceCharset> iterator = DeviceCharset.getEntries().iterator();
            while (iterator.hasNext()) {
                DeviceCharset candidate = iterator.next();
                // Matches protocolValue, never displayName, and returns the first hit in
                // declaration order. A null result means no entry matched.
                if (StringsKt.equals(candidate.protocolValue, normalized, true)) {
                    return candidate;
                }
            }
            return null;
        }
    }
}
