/*
 * Maps six data-rule kinds to codes and back; fromValue forwards to Companion, which scans
 * getEntries and returns null when no constant matches instead of a default.
 */
package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

public enum DataRuleKind {
    SUFFIX(1),
    PREFIX(2),
    HIDE_END(3),
    HIDE_MIDDLE(4),
    HIDE_START(5),
    REPLACE(7);

    public static final Companion Companion = new Companion(null);
    /**
     * Codes run 1 to 5 and then jump to 7, so 0, 6 and anything above 7 have no constant.
     */
    private final int value;

    DataRuleKind(int value) {
        this.value = value;
    }

    public static EnumEntries<DataRuleKind> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final EnumEntries<DataRuleKind> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final DataRuleKind fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Returns null for unknown values.
        public final DataRuleKind fromValue(int value) {
            DataRuleKind match;
            // Declaration-order scan; match ends as the first constant with an equal code, or null
            // once the iterator is exhausted.
            Iterator<DataRuleKind> iterator = DataRuleKind.getEntries().iterator();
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
            // Callers must handle null: fromValue(6) returns null, while fromValue(7) returns
            // REPLACE.
            return match;
        }
    }
}
