package com.weltetra.scannersdk.model;

import P0.e_2;

import e1.a_2;

import java.util.Iterator;

/**
 * Support status of a device model.
 */
public enum DeviceSupportStatus {
    /**
     * Raw values run from 0 to 2. UNKNOWN also serves as the fromValue result for any other
     * number.
     */
    UNKNOWN(0),
    CODE_ONLY(1),
    VERIFIED(2);

    private static final J0.a_2 $ENTRIES = a_2.y(values());
    public static final Companion Companion = new Companion(null);
    private final int value;

    DeviceSupportStatus(int value) {
        this.value = value;
    }

    public static final DeviceSupportStatus fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static J0.a_2 getEntries() {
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
        public Companion(e_2 marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Maps a raw value to its status; unmatched values map to {@link #UNKNOWN}.
         */
        public final DeviceSupportStatus fromValue(int value) {
            // Compares raw values in declaration order. Both 3 and -1 return UNKNOWN, never null.
            Iterator iterator = getEntries().iterator();
            while (iterator.hasNext()) {
                DeviceSupportStatus candidate = (DeviceSupportStatus) iterator.next();
                if (candidate.getValue() == value) {
                    return candidate;
                }
            }
            return UNKNOWN;
        }
    }
}
