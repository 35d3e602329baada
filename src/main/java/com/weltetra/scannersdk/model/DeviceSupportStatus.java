/*
 * Encodes a device model's support level as a small integer and converts raw integers back to a
 * status. The static fromValue forwards to Companion.fromValue, which scans the entries for a
 * matching code and falls back to UNKNOWN instead of failing.
 */
package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

/**
 * Support status of a device model.
 */
public enum DeviceSupportStatus {
    /**
     * Codes 0 to 2 are the values exchanged through getValue and fromValue. The lookups compare
     * these values, not ordinals.
     */
    UNKNOWN(0),
    CODE_ONLY(1),
    VERIFIED(2);

    private static final EnumEntries<DeviceSupportStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final int value;

    DeviceSupportStatus(int value) {
        this.value = value;
    }

    public static final DeviceSupportStatus fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static EnumEntries<DeviceSupportStatus> getEntries() {
        return $ENTRIES;
    }

    public int getValue() {
        return value;
    }

    /**
     * Support-status lookup helpers.
     */
    public static final class Companion {
        // Marker constructor used by the static initializer.
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Maps a raw value to its status; unmatched values map to {@link #UNKNOWN}.
         */
        public final DeviceSupportStatus fromValue(int value) {
            // Linear scan in declaration order; the codes are distinct, so at most one entry can
            // match.
            Iterator<DeviceSupportStatus> iterator = getEntries().iterator();
            while (iterator.hasNext()) {
                DeviceSupportStatus candidate = iterator.next();
                if (candidate.getValue() == value) {
                    return candidate;
                }
            }
            // Any code outside 0 to 2, for example 5 or -1, yields UNKNOWN, which is the same
            // result that code 0 gives.
            return UNKNOWN;
        }
    }
}
