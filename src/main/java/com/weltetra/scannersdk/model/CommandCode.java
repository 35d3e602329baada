/*
 * Gives each command a fixed integer code, read through getValue; the enum offers no reverse
 * lookup from a code to a constant.
 */
package com.weltetra.scannersdk.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CommandCode {
    GET_INFO(1),
    GET_BATTERY_INFO(2),
    TRIGGER_SCAN(4),
    STOP_SCAN(5),
    BEEP(6),
    DISABLE_ACK_BEEP(7),
    VIBRATE_ON(8),
    VIBRATE_OFF(9),
    SCAN_EVENT(4097),
    ACK(32766),
    NACK(32767);

    /**
     * Codes are not contiguous: 3 is unused, and the last three are 4097, 32766 and 32767.
     */
    private final int value;

    CommandCode(int value) {
        this.value = value;
    }

    public static EnumEntries<CommandCode> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<CommandCode> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
