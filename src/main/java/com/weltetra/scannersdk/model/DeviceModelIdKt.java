/*
 * Supplies an English fallback name for each DeviceModelId from a map that is built once when the
 * class loads. displayName looks the id up in that map and returns the stored string. Physical
 * models get their key-style name such as "NT-1228BC", while template models get a descriptive
 * phrase such as "NT280H module template".
 */
package com.weltetra.scannersdk.model;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class DeviceModelIdKt {
    private static final Map<DeviceModelId, String> fallbackDeviceModelNames;

    static {
        // One pair per DeviceModelId constant, 25 in all, so every current id resolves. A constant
        // added to the enum also needs a pair here, or displayName will throw for it.
        fallbackDeviceModelNames = MapsKt.mapOf(new Pair[] {
                new Pair(DeviceModelId.UNKNOWN, "Unknown"),
                new Pair(DeviceModelId.NT91, "NT-91"),
                new Pair(DeviceModelId.YX_NT212X, "YX-NT212X"),
                new Pair(DeviceModelId.YX_NTC06H, "YX-NTC06H"),
                new Pair(DeviceModelId.YX_NT280H, "YX-NT280H"),
                new Pair(DeviceModelId.YX_SE4750, "YX-SE4750"),
                new Pair(DeviceModelId.WX_NT212X, "WX-NT212X"),
                new Pair(DeviceModelId.WX_NTC06H, "WX-NTC06H"),
                new Pair(DeviceModelId.WX_NT280H, "WX-NT280H"),
                new Pair(DeviceModelId.WX_SE4750, "WX-SE4750"),
                new Pair(DeviceModelId.NT1228BC, "NT-1228BC"),
                new Pair(DeviceModelId.C750, "C750"),
                new Pair(DeviceModelId.CS7501, "CS7501"),
                new Pair(DeviceModelId.CS8501, "CS8501"),
                new Pair(DeviceModelId.CS9501, "CS9501"),
                new Pair(DeviceModelId.C740, "C740"),
                new Pair(DeviceModelId.TEMPLATE_MODULE_NT212X, "NT212X module template"),
                new Pair(DeviceModelId.TEMPLATE_MODULE_NTC06H, "NTC06H module template"),
                new Pair(DeviceModelId.TEMPLATE_MODULE_NT280H, "NT280H module template"),
                new Pair(DeviceModelId.TEMPLATE_MODULE_SE4750, "SE4750 module template"),
                new Pair(DeviceModelId.TEMPLATE_MASTER_ONLY_NTC06H, "NTC06H master-only template"),
                new Pair(DeviceModelId.TEMPLATE_MASTER_WITH_MODULE_NT212X, "NT212X master+module template"),
                new Pair(DeviceModelId.TEMPLATE_MASTER_WITH_MODULE_NTC06H, "NTC06H master+module template"),
                new Pair(DeviceModelId.TEMPLATE_MASTER_WITH_MODULE_NT280H, "NT280H master+module template"),
                new Pair(DeviceModelId.TEMPLATE_MASTER_WITH_MODULE_SE4750, "SE4750 master+module template")});
    }

    /**
     * Returns the English fallback display name of a model.
     */
    public static final String displayName(DeviceModelId id) {
        Intrinsics.checkNotNullParameter(id, "<this>");
        // MapsKt.getValue throws NoSuchElementException for an absent key instead of returning
        // null, so a missing pair shows up as an exception here rather than as a null name.
        return MapsKt.getValue(fallbackDeviceModelNames, id);
    }
}
