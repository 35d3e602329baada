package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

/**
 * Codes start at 1. Code 0 has no entry, so fromValue(0) yields SETTING.
 */
public enum CapabilityEntryKind {
    SETTING(1),
    ACTION(2);

    public static final Companion Companion = new Companion(null);
    private final int value;

    CapabilityEntryKind(int i) {
        this.value = i;
    }

    public static EnumEntries<CapabilityEntryKind> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<CapabilityEntryKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final CapabilityEntryKind fromValue(int i) {
        return Companion.fromValue(i);
    }

    public static final class Companion {
        /**
         * The argument is ignored. This constructor only lets the enum's static field build the
         * private Companion.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Unknown values fall back to SETTING.
        public final CapabilityEntryKind fromValue(int i) {
            Object next;
            // Linear scan in declaration order. The first entry with a matching code wins, so
            // codes must stay unique.
            Iterator it = CapabilityEntryKind.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
                if (((CapabilityEntryKind) next).getValue() == i) {
                    break;
                }
            }
            CapabilityEntryKind capabilityEntryKind = (CapabilityEntryKind) next;
            return capabilityEntryKind == null ? CapabilityEntryKind.SETTING : capabilityEntryKind;
        }
    }
}
