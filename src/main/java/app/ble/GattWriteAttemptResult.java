/*
 * Immutable value pairing a GATT write status with the number of attempts it took, with value
 * equality over both fields.
 */
package app.ble;

public final class GattWriteAttemptResult {
    public final int attemptCount;
    public final int status;

    public GattWriteAttemptResult(int status, int attemptCount) {
        this.status = status;
        this.attemptCount = attemptCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GattWriteAttemptResult)) {
            return false;
        }
        GattWriteAttemptResult gattWriteAttemptResult = (GattWriteAttemptResult) obj;
        if (this.status != gattWriteAttemptResult.status) {
            return false;
        }
        return this.attemptCount == gattWriteAttemptResult.attemptCount;
    }

    @Override
    public final int hashCode() {
        // Equal to 31 * status + attemptCount, since Integer.hashCode returns the int itself;
        // status 5 with 2 attempts gives 157, and equals compares exactly these two fields, so the
        // two stay consistent.
        return Integer.hashCode(this.attemptCount) + (Integer.hashCode(this.status) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("GattWriteAttemptResult(status=");
        sb.append(this.status);
        sb.append(", attemptCount=");
        sb.append(this.attemptCount);
        sb.append(")");
        return sb.toString();
    }
}
