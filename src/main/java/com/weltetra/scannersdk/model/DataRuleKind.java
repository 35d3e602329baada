package com.weltetra.scannersdk.model;

import P0.e_2;

import e1.a_2;

import java.util.Iterator;

/**
 * Code 6 is not defined, so fromValue(6) returns null.
 */
public enum DataRuleKind {
    SUFFIX(1),
    PREFIX(2),
    HIDE_END(3),
    HIDE_MIDDLE(4),
    HIDE_START(5),
    REPLACE(7);

    public static final Companion Companion = new Companion(null);
    private final int value;

    DataRuleKind(int i) {
        this.value = i;
    }

    public static J0.a_2 getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    private static final J0.a_2 $ENTRIES = a_2.y(values());

    /**
     * Unlike the other model enums, there is no default value here, so callers must handle a null
     * result.
     */
    public static final DataRuleKind fromValue(int i) {
        return Companion.fromValue(i);
    }

    public static final class Companion {
        public Companion(e_2 marker) {
            this();
        }

        private Companion() {
        }

        // Returns null for unknown values.
        public final DataRuleKind fromValue(int i) {
            // Linear scan in declaration order. The first entry with a matching code wins, so
            // codes must stay unique.
            Object next;
            Iterator it = DataRuleKind.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
                if (((DataRuleKind) next).getValue() == i) {
                    break;
                }
            }
            return (DataRuleKind) next;
        }
    }
}
