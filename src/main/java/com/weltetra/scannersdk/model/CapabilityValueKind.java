/*
 * Maps eleven value kinds to the codes 0 through 10 and back; the static fromValue delegates to
 * Companion, whose fromValue scans getEntries for the first constant carrying the given code.
 */
package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

public enum CapabilityValueKind {
    UNKNOWN(0),
    BOOLEAN(1),
    ENUM(2),
    UINT8(3),
    UINT16(4),
    BYTES_ASCII(5),
    ACTION(6),
    COMPLEX(7),
    CUSTOM(8),
    OBJECT(9),
    TEMPLATE(10);

    public static final Companion Companion = new Companion(null);
    /**
     * Code for each kind, equal to the constant's ordinal here; fromValue relies only on this
     * field, so reordering constants without changing their codes keeps decoding intact.
     */
    private final int value;

    CapabilityValueKind(int value) {
        this.value = value;
    }

    public static EnumEntries<CapabilityValueKind> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<CapabilityValueKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final CapabilityValueKind fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Unknown values fall back to UNKNOWN.
        public final CapabilityValueKind fromValue(int value) {
            CapabilityValueKind match;
            // Linear search over all eleven entries in declaration order.
            Iterator<CapabilityValueKind> iterator = CapabilityValueKind.getEntries().iterator();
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
            // Example: fromValue(10) returns TEMPLATE, while fromValue(11) ends with match null
            // and returns UNKNOWN, the same constant that code 0 decodes to.
            return match == null ? CapabilityValueKind.UNKNOWN : match;
        }
    }
}
