/*
 * Maps seven label kinds, DOMAIN through ENUM_VALUE, to the codes 1 to 7 and back;
 * Companion.fromValue turns a code into a constant by scanning getEntries, and the static
 * fromValue simply forwards to it.
 */
package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

public enum CapabilityLabelKind {
    DOMAIN(1),
    FAMILY(2),
    SECTION(3),
    GROUP(4),
    SETTING(5),
    ACTION(6),
    ENUM_VALUE(7);

    public static final Companion Companion = new Companion(null);
    /**
     * Codes are 1-based and unique, so 0 is never a valid code.
     */
    private final int value;

    CapabilityLabelKind(int value) {
        this.value = value;
    }

    public static EnumEntries<CapabilityLabelKind> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<CapabilityLabelKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final CapabilityLabelKind fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Unknown values fall back to SETTING.
        public final CapabilityLabelKind fromValue(int value) {
            CapabilityLabelKind match;
            // Declaration-order scan; the first constant whose code equals value ends the loop.
            Iterator<CapabilityLabelKind> iterator = CapabilityLabelKind.getEntries().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    match = null;
                    break;
                }
                match = iterator.next();
                if (match.getValue() == value) {
                    break;
                }
            }
            // Example: fromValue(7) returns ENUM_VALUE, but fromValue(0) or fromValue(8) match
            // nothing and become SETTING, the same result as the real code 5.
            return match == null ? CapabilityLabelKind.SETTING : match;
        }
    }
}
