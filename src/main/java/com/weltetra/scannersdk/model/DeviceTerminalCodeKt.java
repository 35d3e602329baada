/*
 * Maps each DeviceTerminalCode to a label that pairs a key under nsdk.device_terminal_code., whose
 * suffix is the lowercased constant name, with English fallback text equal to the enum's own
 * display name.
 */
package com.weltetra.scannersdk.model;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceTerminalCodeKt {
    /**
     * Returns the localization key (prefix `nsdk.device_terminal_code.`) and English fallback
     * label for a {@link DeviceTerminalCode}.
     */
    public static final DeviceTerminalCodeLabel localizedLabel(DeviceTerminalCode code) {
        Intrinsics.checkNotNullParameter(code, "<this>");
        switch (code) {
            case NONE:
                return new DeviceTerminalCodeLabel("nsdk.device_terminal_code.none", "None");
            case CR:
                return new DeviceTerminalCodeLabel("nsdk.device_terminal_code.cr", "CR");
            case TAB:
                return new DeviceTerminalCodeLabel("nsdk.device_terminal_code.tab", "TAB");
            case CRLF:
                return new DeviceTerminalCodeLabel("nsdk.device_terminal_code.crlf", "CRLF");
            case LF:
                return new DeviceTerminalCodeLabel("nsdk.device_terminal_code.lf", "LF");
        }
        // Reached only when no case matches; each of the five current constants returns before
        // this point.
        throw new NoWhenBranchMatchedException();
    }
}
