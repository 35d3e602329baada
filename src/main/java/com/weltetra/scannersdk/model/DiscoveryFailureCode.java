package com.weltetra.scannersdk.model;

import e1.a_2;

/**
 * Declaration order sets each constant's ordinal, so reordering changes ordinal().
 */
public enum DiscoveryFailureCode {
    BLE_ADAPTER_DISABLED,
    BLE_SCANNER_UNAVAILABLE,
    BLE_FILTERED_SCAN_FAILED,
    BLE_FILTERED_SCAN_FALLBACK_FAILED,
    BLE_UNFILTERED_SCAN_FAILED,

    BLE_PERMISSION_DENIED;

    private static final J0.a_2 $ENTRIES = a_2.y(values());

    public static J0.a_2 getEntries() {
        return $ENTRIES;
    }
}
