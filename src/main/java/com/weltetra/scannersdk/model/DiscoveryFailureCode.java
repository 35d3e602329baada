/*
 * Enumerates reasons a BLE discovery can fail; the constants carry no data and get user-facing
 * labels from DiscoveryFailureKt.localizedLabel.
 */
package com.weltetra.scannersdk.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DiscoveryFailureCode {
    BLE_ADAPTER_DISABLED,
    BLE_SCANNER_UNAVAILABLE,
    BLE_FILTERED_SCAN_FAILED,
    BLE_FILTERED_SCAN_FALLBACK_FAILED,
    BLE_UNFILTERED_SCAN_FAILED,

    BLE_PERMISSION_DENIED;

    private static final EnumEntries<DiscoveryFailureCode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<DiscoveryFailureCode> getEntries() {
        return $ENTRIES;
    }
}
