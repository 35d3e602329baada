package com.weltetra.scannersdk.model;

import F0.d_2;

import P0.e_2;
import P0.h_2;

import U0.g_2;
import U0.o_2;

import e1.a_2;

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

    private static final J0.a_2 $ENTRIES = a_2.y(values());
    public static final Companion Companion = new Companion(null);
    private final String protocolValue;
    private final String displayName;

    DeviceCharset(String protocolValue, String displayName) {
        this.protocolValue = protocolValue;
        this.displayName = displayName;
    }

    public static J0.a_2 getEntries() {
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
        public Companion(e_2 marker) {
            // Ignores the marker and delegates to the no-argument constructor.
            this();
        }

        private Companion() {

        }

        /**
         * Resolves a trimmed protocol value. Returns {@code null} when no charset matches.
         */
        public final DeviceCharset fromProtocolValue(String value) {
            h_2.e(value, "value");
            String normalized = g_2.m0(value).toString();
            d_2 entries = (d_2) DeviceCharset.getEntries();
            F0.a_2 iterator = new F0.a_2(entries);
            while (iterator.hasNext()) {
                DeviceCharset candidate = (DeviceCharset) iterator.next();
                // Matches protocolValue, never displayName, and returns the first hit in
                // declaration order. A null result means no entry matched.
                if (o_2.b0(candidate.protocolValue, normalized)) {
                    return candidate;
                }
            }
            return null;
        }
    }
}
