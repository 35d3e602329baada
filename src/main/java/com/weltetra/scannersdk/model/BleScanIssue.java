/*
 * Enumerates seven scan issue kinds with no numeric codes attached, so callers tell them apart
 * only by constant identity; getEntries returns the list built once from values().
 */
package com.weltetra.scannersdk.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BleScanIssue {
    ALREADY_STARTED,
    REGISTRATION_FAILED,
    INTERNAL_ERROR,
    FEATURE_UNSUPPORTED,
    OUT_OF_HARDWARE_RESOURCES,
    THROTTLED,
    UNKNOWN;

    public static EnumEntries<BleScanIssue> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries<BleScanIssue> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
