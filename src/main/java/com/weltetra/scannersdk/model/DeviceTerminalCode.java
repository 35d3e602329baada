/*
 * Lists the line-ending suffix settings, each holding the string exchanged with the device and a
 * display name. Companion.fromProtocolValue maps incoming text back to a constant by trimming it
 * and comparing it case-insensitively with each protocol value. It returns null when nothing
 * matches, so there is no default constant.
 */
package com.weltetra.scannersdk.model;

import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DeviceTerminalCode {
    /**
     * NONE is matched by the text "None" in any case. For all five constants the protocol value
     * and the display name are the same string.
     */
    NONE("None", "None"),
    CR("CR", "CR"),
    TAB("TAB", "TAB"),
    CRLF("CRLF", "CRLF"),
    LF("LF", "LF");

    private static final EnumEntries<DeviceTerminalCode> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final String protocolValue;
    private final String displayName;

    DeviceTerminalCode(String protocolValue, String displayName) {
        this.protocolValue = protocolValue;
        this.displayName = displayName;
    }

    public static EnumEntries<DeviceTerminalCode> getEntries() {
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
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Resolves a trimmed protocol value. Returns {@code null} when no terminal code matches.
         */
        public final DeviceTerminalCode fromProtocolValue(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            // Trimming first lets padded input such as " crlf " resolve to CRLF. Only the ends are
            // stripped, so inner spaces still prevent a match.
            String normalized = StringsKt.trim((CharSequence) value).toString();
            Iterator<DeviceTerminalCode> iterator = DeviceTerminalCode.getEntries().iterator();
            while (iterator.hasNext()) {
                DeviceTerminalCode candidate = iterator.next();
                // The comparison ignores case, so "Lf" and "LF" both give LF. The protocol values
                // differ from one another even ignoring case, so the first match in declaration
                // order is the only possible match.
                if (StringsKt.equals(candidate.protocolValue, normalized, true)) {
                    return candidate;
                }
            }
            // Unlike DeviceModelId, there is no fallback constant here; callers must handle null
            // for unknown text such as "ETX".
            return null;
        }
    }
}
