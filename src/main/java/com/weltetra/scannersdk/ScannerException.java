/*
 * An IllegalStateException that records which operation failed and its numeric error code, and can
 * carry a DiscoveryFailure given at construction or set later. With no message it reads
 * "<operation> failed: error=<code>", so operation "scan" with code 3 gives "scan failed:
 * error=3".
 */
package com.weltetra.scannersdk;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.weltetra.scannersdk.model.DiscoveryFailure;

public final class ScannerException extends IllegalStateException {
    private DiscoveryFailure discoveryFailure;
    private final int errorCode;
    private final String operation;

    /**
     * Bit 4 of mask marks the message as omitted, so the default message is built even if a
     * message was passed.
     */
    public ScannerException(String operation, int errorCode, String message, int mask, DefaultConstructorMarker marker) {
        this(operation, errorCode, (mask & 4) != 0 ? null : message);
    }

    public ScannerException(String operation, int errorCode, String message) {
        super(messageFor(operation, errorCode, message));
        this.operation = operation;
        this.errorCode = errorCode;
    }

    public ScannerException(String operation, int errorCode, String message, DiscoveryFailure discoveryFailure) {
        this(operation, errorCode, message);
        this.discoveryFailure = discoveryFailure;
    }

    private static final String messageFor(String operation, int errorCode, String message) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return message == null ? operation + " failed: error=" + errorCode : message;
    }

    public final DiscoveryFailure getDiscoveryFailure() {
        return this.discoveryFailure;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getOperation() {
        return this.operation;
    }

    /**
     * Replaces the discovery failure after construction.
     */
    public final void setDiscoveryFailure$sdk_release(DiscoveryFailure discoveryFailure) {
        this.discoveryFailure = discoveryFailure;
    }
}
