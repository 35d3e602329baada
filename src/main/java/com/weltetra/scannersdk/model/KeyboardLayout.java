/*
 * Lists keyboard layouts by a two-letter code that serves as both the protocol value and the
 * display name. Companion.fromProtocolValue resolves incoming text by trimming it and comparing it
 * case-insensitively with each code in declaration order. It returns null when no code matches.
 */
package com.weltetra.scannersdk.model;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Keyboard layout codes.
 */
public enum KeyboardLayout {
    /**
     * Each constant's code equals its own name, and the codes are distinct even ignoring case, so
     * a lookup can match at most one entry.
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

    private static final EnumEntries<KeyboardLayout> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final String code;

    KeyboardLayout(String code) {
        this.code = code;
    }

    public static EnumEntries<KeyboardLayout> getEntries() {
        return $ENTRIES;
    }

    public String getCode() {
        return code;
    }

    /**
     * No separate label is stored; the display name is the code itself, e.g. "GE" for GE.
     */
    public String getDisplayName() {
        return code;
    }

    /**
     * Layout lookup helpers.
     */
    public static final class Companion {
        // Marker constructor used by the static initializer.
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Parses the trimmed {@code value} into a keyboard layout, returning {@code null} when no
         * layout matches.
         */
        public final KeyboardLayout fromProtocolValue(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            // Only leading and trailing whitespace is removed, so " fr\n" resolves to FR while "F
            // R" matches nothing.
            String normalized = StringsKt.trim((CharSequence) value).toString();
            Iterator<KeyboardLayout> iterator = KeyboardLayout.getEntries().iterator();
            while (iterator.hasNext()) {
                KeyboardLayout candidate = iterator.next();
                // The comparison ignores case, so "ru" and "Ru" both resolve to RU.
                if (StringsKt.equals(candidate.getCode(), normalized, true)) {
                    return candidate;
                }
            }
            // No default layout is substituted; an unknown code such as "XX" yields null, and
            // callers must choose any fallback themselves.
            return null;
        }
    }
}
