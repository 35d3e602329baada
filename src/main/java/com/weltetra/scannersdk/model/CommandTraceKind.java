package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

public enum CommandTraceKind {
    UNKNOWN(0),
    MASTER(2),
    TEXT(3),
    DATA_RULE(4),
    CAPABILITY_READ(5),
    CAPABILITY_WRITE(6),
    SCAN_CONTROL(7),
    CAPABILITY_ACTION(8);

    public static final Companion Companion = new Companion(null);
    private final int value;

    CommandTraceKind(int value) {
        this.value = value;
    }

    public static EnumEntries<CommandTraceKind> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<CommandTraceKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final CommandTraceKind fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Unknown values fall back to UNKNOWN.
        public final CommandTraceKind fromValue(int value) {
            CommandTraceKind match;
            Iterator<CommandTraceKind> iterator = CommandTraceKind.getEntries().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    match = null;
                    break;
                }
                match = iterator.next();
                if (match.getValue() == value) {
                    break;
                }
            }
            return match == null ? CommandTraceKind.UNKNOWN : match;
        }
    }
}
