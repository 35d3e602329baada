/*
 * Event value for one scan: a timestamp, a barcode type number, and the decoded text bytes and raw
 * bytes. toString and hashCode work on the contents of both arrays.
 */
package app.scanner.session;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class Scan implements ScannerEvent {

    public final long timestampMs;
    public final int barcodeType;
    public final byte[] textBytes;
    public final byte[] rawBytes;

    public Scan(long timestampMs, int barcodeType, byte[] textBytes, byte[] rawBytes) {
        this.timestampMs = timestampMs;
        this.barcodeType = barcodeType;
        this.textBytes = textBytes;
        this.rawBytes = rawBytes;
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the elements, so {65, 66} shows as [65, 66]. The default array
        // toString would give only a type tag and hash.
        String text = Arrays.toString(this.textBytes);
        String raw = Arrays.toString(this.rawBytes);
        return "Scan(timestampMs=" + this.timestampMs + ", barcodeType=" + this.barcodeType + ", textBytes=" + text + ", rawBytes=" + raw + ")";
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode hashes the elements, so the hash follows the byte values rather than
        // which array object holds them.
        return (((((Long.hashCode(this.timestampMs) * 31) + Integer.hashCode(this.barcodeType)) * 31) + Arrays.hashCode(this.textBytes)) * 31) + Arrays.hashCode(this.rawBytes);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Scan)) {
            return false;
        }
        Scan scan = (Scan) other;
        if (this.timestampMs != scan.timestampMs) {
            return false;
        }
        if (this.barcodeType != scan.barcodeType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.textBytes, scan.textBytes)) {
            return false;
        }
        return Intrinsics.areEqual(this.rawBytes, scan.rawBytes);
    }
}
