/*
 * Maps four availability states to the integer codes 0 to 3 and back. getValue gives a constant's
 * code. The static fromValue forwards to Companion.fromValue, which turns a code into a constant
 * by scanning getEntries, so a new constant with a new code can be decoded without other changes.
 */
package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

public enum CapabilityEntryAvailability {
    AVAILABLE(0),
    UNAVAILABLE_IN_CURRENT_TRANSPORT(1),
    UNSUPPORTED_BY_PROFILE(2),
    SHADOWED_BY_PREFERRED_ROUTE(3);

    public static final Companion Companion = new Companion(null);
    /**
     * Wire code for the constant; the codes here are unique, so the scan in fromValue can match at
     * most one entry.
     */
    private final int value;

    CapabilityEntryAvailability(int value) {
        this.value = value;
    }

    public static EnumEntries<CapabilityEntryAvailability> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<CapabilityEntryAvailability> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final CapabilityEntryAvailability fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Unknown values fall back to AVAILABLE.
        public final CapabilityEntryAvailability fromValue(int value) {
            CapabilityEntryAvailability match;
            // This is a linear scan in declaration order, and the first entry whose code equals
            // value wins.
            Iterator<CapabilityEntryAvailability> iterator = CapabilityEntryAvailability.getEntries().iterator();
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
            // Example: fromValue(2) returns UNSUPPORTED_BY_PROFILE, while fromValue(9) or
            // fromValue(-1) ends the loop with match null and yields the default.
            return match == null ? CapabilityEntryAvailability.AVAILABLE : match;
        }
    }
}
