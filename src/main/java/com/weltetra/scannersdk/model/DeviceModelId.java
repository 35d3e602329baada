/*
 * Identifies scanner models by a numeric code and converts to a model from either a raw integer or
 * a model key string. The static fromValue forwards to Companion.fromValue, which scans the
 * entries for an equal code, while Companion.fromModelKey matches a fixed set of strings. Neither
 * lookup throws for unrecognized input; both fall back to UNKNOWN, whose code is 0.
 */
package com.weltetra.scannersdk.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;

/**
 * Numeric device-model identifier.
 *
 * <p>Unrecognized values and model keys map to {@link #UNKNOWN} instead of throwing.</p>
 */
public enum DeviceModelId {
    /**
     * Codes are not contiguous: 2, 3 and 5 to 9 are unused and the template entries start at 1001,
     * so an ordinal cannot stand in for a value. For example, fromValue(3) returns UNKNOWN.
     */
    UNKNOWN(0),
    NT91(1),
    NT1228BC(4),
    C750(10),
    CS7501(12),
    CS8501(13),
    CS9501(14),
    C740(15),
    YX_NT212X(16),
    YX_NTC06H(17),
    YX_NT280H(18),
    YX_SE4750(19),
    WX_NT212X(20),
    WX_NTC06H(21),
    WX_NT280H(22),
    WX_SE4750(23),
    TEMPLATE_MODULE_NT212X(1001),
    TEMPLATE_MODULE_NTC06H(1002),
    TEMPLATE_MODULE_NT280H(1003),
    TEMPLATE_MODULE_SE4750(1004),
    TEMPLATE_MASTER_ONLY_NTC06H(1102),
    TEMPLATE_MASTER_WITH_MODULE_NT212X(1201),
    TEMPLATE_MASTER_WITH_MODULE_NTC06H(1202),
    TEMPLATE_MASTER_WITH_MODULE_NT280H(1203),
    TEMPLATE_MASTER_WITH_MODULE_SE4750(1204);

    private static final EnumEntries<DeviceModelId> $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final int value;

    DeviceModelId(int value) {
        this.value = value;
    }

    /**
     * Static entry point that lets Java callers write DeviceModelId.fromValue(n) instead of going
     * through Companion; it delegates without changes.
     */
    public static final DeviceModelId fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static EnumEntries<DeviceModelId> getEntries() {
        return $ENTRIES;
    }

    public int getValue() {
        return value;
    }

    /**
     * Model lookup helpers.
     */
    public static final class Companion {
        // Marker constructor used by the static initializer.
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {

        }

        /**
         * Classifies a model key; any unrecognized key maps to {@link #UNKNOWN} rather than throwing.
         */
        public final DeviceModelId fromModelKey(String modelKey) {
            Intrinsics.checkNotNullParameter(modelKey, "modelKey");
            // Matching is exact and case-sensitive with no trimming, so "nt-91" or " NT-91" give
            // UNKNOWN. Keys use hyphenated forms such as "YX-NT212X" where the constant names use
            // underscores. No key maps to any TEMPLATE_ constant; those are reachable only through
            // fromValue.
            return switch (modelKey) {
                case "NT-91" -> NT91;
                case "NT-1228BC" -> NT1228BC;
                case "C740" -> C740;
                case "C750" -> C750;
                case "CS7501" -> CS7501;
                case "CS8501" -> CS8501;
                case "CS9501" -> CS9501;
                case "YX-NT212X" -> YX_NT212X;
                case "YX-NTC06H" -> YX_NTC06H;
                case "YX-NT280H" -> YX_NT280H;
                case "YX-SE4750" -> YX_SE4750;
                case "WX-NT212X" -> WX_NT212X;
                case "WX-NTC06H" -> WX_NTC06H;
                case "WX-NT280H" -> WX_NT280H;
                case "WX-SE4750" -> WX_SE4750;
                default -> UNKNOWN;
            };
        }

        /**
         * Looks up a model identifier by raw value; unmatched values map to {@link #UNKNOWN}.
         */
        public final DeviceModelId fromValue(int value) {
            // Linear scan in declaration order that returns the first entry whose value equals the
            // argument; the codes are distinct, so at most one entry can match, e.g. 1202 gives
            // TEMPLATE_MASTER_WITH_MODULE_NTC06H.
            Iterator<DeviceModelId> iterator = getEntries().iterator();
            while (iterator.hasNext()) {
                DeviceModelId candidate = iterator.next();
                if (candidate.getValue() == value) {
                    return candidate;
                }
            }
            // Unmatched codes, negatives included, fall back to UNKNOWN. An input of 0 also yields
            // UNKNOWN, by a direct match, so callers cannot tell an explicit 0 from an
            // unrecognized code.
            return UNKNOWN;
        }
    }
}
