/*
 * Turns a DeviceSupportStatus into a label that pairs a localization key under
 * nsdk.support_status. with English fallback text, using one fixed pair for each constant.
 */
package com.weltetra.scannersdk.model;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceSupportStatusKt {
    /**
     * Returns the localization key (prefix `nsdk.support_status.`) and English fallback label for
     * a {@link DeviceSupportStatus}.
     */
    public static final DeviceSupportStatusLabel localizedLabel(DeviceSupportStatus status) {
        Intrinsics.checkNotNullParameter(status, "<this>");
        switch (status) {
            case UNKNOWN:
                return new DeviceSupportStatusLabel("nsdk.support_status.unknown", "Unknown");
            case CODE_ONLY:
                return new DeviceSupportStatusLabel("nsdk.support_status.code_only", "Code only");
            case VERIFIED:
                return new DeviceSupportStatusLabel("nsdk.support_status.verified", "Verified");
        }
        // Only reached if a status has no case above; all three current constants return before
        // this point.
        throw new NoWhenBranchMatchedException();
    }
}
