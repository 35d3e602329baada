package com.weltetra.scannersdk.model;

import e1.a_2;

/**
 * Entries carry no explicit codes, so reordering them changes ordinal() and the order of values().
 */
public enum BleScanIssue {
    ALREADY_STARTED,
    REGISTRATION_FAILED,
    INTERNAL_ERROR,
    FEATURE_UNSUPPORTED,
    OUT_OF_HARDWARE_RESOURCES,
    THROTTLED,
    UNKNOWN;

    public static J0.a_2 getEntries() {
        return $ENTRIES;
    }

    private static final J0.a_2 $ENTRIES = a_2.y(values());
}
