/*
 * Event value describing a transport failure: the transport type, an issue code, and a platform
 * error code with a flag saying whether that code is available. Two failures are equal only when
 * all four fields match.
 */
package app.scanner.session;

public final class Failure implements ScannerEvent {

    public final int transportType;
    public final int issue;
    public final int platformErrorCode;
    public final boolean platformErrorAvailable;

    public Failure(int transportType, int issue, int platformErrorCode, boolean platformErrorAvailable) {
        this.transportType = transportType;
        this.issue = issue;
        this.platformErrorCode = platformErrorCode;
        this.platformErrorAvailable = platformErrorAvailable;
    }

    @Override
    public final String toString() {
        return "Failure(transportType=" + this.transportType + ", issue=" + this.issue + ", platformErrorCode=" + this.platformErrorCode + ", platformErrorAvailable=" + this.platformErrorAvailable + ")";
    }

    @Override
    public final int hashCode() {
        // Folds the four fields with multiplier 31 in declaration order, which keeps it consistent
        // with equals.
        return (((((Integer.hashCode(this.transportType) * 31) + Integer.hashCode(this.issue)) * 31) + Integer.hashCode(this.platformErrorCode)) * 31) + Boolean.hashCode(this.platformErrorAvailable);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Failure)) {
            return false;
        }
        Failure failure = (Failure) other;
        if (this.transportType != failure.transportType) {
            return false;
        }
        if (this.issue != failure.issue) {
            return false;
        }
        if (this.platformErrorCode != failure.platformErrorCode) {
            return false;
        }
        // platformErrorCode is compared even when platformErrorAvailable is false, so failures
        // that differ only in an unavailable code are still not equal.
        return this.platformErrorAvailable == failure.platformErrorAvailable;
    }
}
