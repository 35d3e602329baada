/*
 * Maps the three source constants to the codes 0 to 2 and back; the static fromValue forwards to
 * Companion.fromValue, which walks getEntries looking for an equal code.
 */
package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

public enum CapabilityEntrySource {
    MODULE(0),
    MASTER(1),
    SESSION(2);

    public static final Companion Companion = new Companion(null);
    /**
     * Code for each constant; here it equals the ordinal, but fromValue compares against this
     * field, not ordinal().
     */
    private final int value;

    CapabilityEntrySource(int value) {
        this.value = value;
    }

    public static EnumEntries<CapabilityEntrySource> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<CapabilityEntrySource> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final CapabilityEntrySource fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Unknown values fall back to MODULE.
        public final CapabilityEntrySource fromValue(int value) {
            CapabilityEntrySource match;
            // Scans entries in declaration order and stops at the first constant with an equal
            // code.
            Iterator<CapabilityEntrySource> iterator = CapabilityEntrySource.getEntries().iterator();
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
            // Example: fromValue(1) gives MASTER; fromValue(3) exhausts the iterator, leaving
            // match null and returning the default.
            return match == null ? CapabilityEntrySource.MODULE : match;
        }
    }
}
