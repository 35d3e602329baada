package com.weltetra.scannersdk.model;

import F0.d_2;

import P0.e_2;
import P0.h_2;

import U0.g_2;
import U0.o_2;

import e1.a_2;

public enum DeviceTerminalCode {
    /**
     * Protocol value and label are the same string for every code, and NONE is the text "None".
     */
    NONE("None", "None"),
    CR("CR", "CR"),
    TAB("TAB", "TAB"),
    CRLF("CRLF", "CRLF"),
    LF("LF", "LF");

    private static final J0.a_2 $ENTRIES = a_2.y(values());
    public static final Companion Companion = new Companion(null);
    private final String protocolValue;
    private final String displayName;

    DeviceTerminalCode(String protocolValue, String displayName) {
        this.protocolValue = protocolValue;
        this.displayName = displayName;
    }

    public static J0.a_2 getEntries() {
        return $ENTRIES;
    }

    public String getProtocolValue() {
        return protocolValue;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Terminal code lookup helpers.
     */
    public static final class Companion {
        // Marker constructor used by the static initializer.
        public Companion(e_2 marker) {
            // Ignores the marker and delegates to the no-argument constructor.
            this();
        }

        private Companion() {

        }

        /**
         * Resolves a trimmed protocol value. Returns {@code null} when no terminal code matches.
         */
        public final DeviceTerminalCode fromProtocolValue(String value) {
            h_2.e(value, "value");
            String normalized = g_2.m0(value).toString();
            d_2 entries = (d_2) DeviceTerminalCode.getEntries();
            F0.a_2 iterator = new F0.a_2(entries);
            while (iterator.hasNext()) {
                DeviceTerminalCode candidate = (DeviceTerminalCode) iterator.next();
                // Returns the first protocolValue match in declaration order. A null result means
                // no code matched, which is distinct from NONE.
                if (o_2.b0(candidate.protocolValue, normalized)) {
                    return candidate;
                }
            }
            return null;
        }
    }
}
