/*
 * An unchecked exception that pairs a required non-null message with a separate code string, which
 * may be null.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class BridgeException extends RuntimeException {

    public final String code;

    public BridgeException(String code, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        this.code = code;
    }
}
