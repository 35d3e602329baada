package com.weltetra.scannersdk;

import app.scanner.session.TransportTypeLookup;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

// 연결 transport 분류입니다.
public enum TransportType {
    // Bluetooth Low Energy GATT 계열입니다.
    BLE_GATT(0),
    // USB HID 전송 계열입니다.
    USB_HID(1),
    // USB Serial 전송 계열입니다.
    USB_SERIAL(2),
    // Serial Port Profile 전송 계열입니다.
    SPP_CLASSIC(3);

    /**
     * This is an explicit integer code that does not depend on declaration order. fromValue maps
     * it back through the companion lookup.
     */
    private final int value;
    private static final /* synthetic */ EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final TransportTypeLookup Companion = new TransportTypeLookup();

    TransportType(int value) {
        this.value = value;
    }

    public static final TransportType fromValue(int value) {
        Companion.getClass();
        return TransportTypeLookup.fromValue(value);
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }
}
