package com.weltetra.scannersdk.model;

import F0.d_2;

import P0.e_2;
import P0.h_2;

import U0.g_2;
import U0.o_2;

import e1.a_2;

/**
 * Keyboard layout codes.
 */
public enum KeyboardLayout {
    /**
     * Each code equals its constant's name, and lookup compares against these strings as written.
     */
    EN("EN"),
    FR("FR"),
    GE("GE"),
    IT("IT"),
    PT("PT"),
    ES("ES"),
    TK("TK"),
    TF("TF"),
    UK("UK"),
    CS("CS"),
    CY("CY"),
    HU("HU"),
    FB("FB"),
    PB("PB"),
    FC("FC"),
    HR("HR"),
    SK("SK"),
    SQ("SQ"),
    DA("DA"),
    FI("FI"),
    EL("EL"),
    NL("NL"),
    NO("NO"),
    PL("PL"),
    SR("SR"),
    SL("SL"),
    SV("SV"),
    DS("DS"),
    JP("JP"),
    TH("TH"),
    AG("AG"),
    RU("RU");

    private static final J0.a_2 $ENTRIES = a_2.y(values());
    public static final Companion Companion = new Companion(null);
    private final String code;

    KeyboardLayout(String code) {
        this.code = code;
    }

    public static J0.a_2 getEntries() {
        return $ENTRIES;
    }

    public String getCode() {
        return code;
    }

    /**
     * There is no separate label: the display name is the protocol code itself.
     */
    public String getDisplayName() {
        return code;
    }

    /**
     * Layout lookup helpers.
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
         * Parses the trimmed {@code value} into a keyboard layout, returning {@code null} when no
         * layout matches.
         */
        public final KeyboardLayout fromProtocolValue(String value) {
            h_2.e(value, "value");
            String normalized = g_2.m0(value).toString();
            d_2 entries = (d_2) KeyboardLayout.getEntries();
            F0.a_2 iterator = new F0.a_2(entries);
            while (iterator.hasNext()) {
                KeyboardLayout candidate = (KeyboardLayout) iterator.next();
                // Returns the first code match in declaration order. A null result means no layout
                // matched.
                if (o_2.b0(candidate.getCode(), normalized)) {
                    return candidate;
                }
            }
            return null;
        }
    }
}
