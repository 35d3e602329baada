/*
 * Maps the two entry kinds to the integer codes 1 and 2 and back; fromValue delegates to
 * Companion, which scans getEntries for the matching code.
 */
package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

public enum CapabilityEntryKind {
    SETTING(1),
    ACTION(2);

    public static final Companion Companion = new Companion(null);
    /**
     * Codes begin at 1, so no constant carries 0.
     */
    private final int value;

    CapabilityEntryKind(int value) {
        this.value = value;
    }

    public static EnumEntries<CapabilityEntryKind> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<CapabilityEntryKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final CapabilityEntryKind fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Unknown values fall back to SETTING.
        public final CapabilityEntryKind fromValue(int value) {
            CapabilityEntryKind match;
            // Linear scan in declaration order over the shared entry list; the first constant
            // whose code equals value ends the loop.
            Iterator<CapabilityEntryKind> iterator = CapabilityEntryKind.getEntries().iterator();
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
            // Example: fromValue(2) returns ACTION, whereas fromValue(0) finds no match and also
            // yields SETTING, so a zero code gives the same result as code 1.
            return match == null ? CapabilityEntryKind.SETTING : match;
        }
    }
}
