/*
 * Maps four risk levels to the codes 0 to 3 and back; fromValue on the enum forwards to Companion,
 * which searches getEntries for an equal code.
 */
package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

public enum CapabilityRiskLevel {
    NORMAL(0),
    DESTRUCTIVE(1),
    CONNECTIVITY(2),
    DATA_LOSS(3);

    public static final Companion Companion = new Companion(null);
    /**
     * Numeric code for each level; it rises in declaration order, but fromValue matches by
     * equality, not by comparison.
     */
    private final int value;

    CapabilityRiskLevel(int value) {
        this.value = value;
    }

    public static EnumEntries<CapabilityRiskLevel> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<CapabilityRiskLevel> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final CapabilityRiskLevel fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Unknown values fall back to NORMAL.
        public final CapabilityRiskLevel fromValue(int value) {
            CapabilityRiskLevel match;
            // Walks the entries in declaration order until a constant with an equal code appears.
            Iterator<CapabilityRiskLevel> iterator = CapabilityRiskLevel.getEntries().iterator();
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
            // Example: fromValue(3) gives DATA_LOSS; fromValue(4) leaves match null, so an
            // unrecognised code reads as NORMAL, the lowest level.
            return match == null ? CapabilityRiskLevel.NORMAL : match;
        }
    }
}
