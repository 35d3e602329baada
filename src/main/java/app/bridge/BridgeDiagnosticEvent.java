/*
 * Holds one diagnostic record: a type, a millisecond timestamp, a level, an optional message and a
 * map of extra fields, with value equality over all five. ScanEventHandler builds one per scan
 * with the type "scanSummary" and passes it to Telemetry.record.
 */
package app.bridge;

import app.platform.bridge.MasterCommandEntries;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class BridgeDiagnosticEvent {

    public final String type;

    public final long happenedAtMs;

    public final String level;

    public final String message;

    /**
     * This is a raw Map, and equality and hashing go through the map's own equals and hashCode, so
     * two events with equal field maps compare equal.
     */
    public final Map fields;

    /**
     * Only fields is checked for null here; type, level and message are stored as given.
     */
    public BridgeDiagnosticEvent(String type, long happenedAtMs, String level, String message, Map fields) {
        super();
        Intrinsics.checkNotNullParameter(fields, "fields");
        this.type = type;
        this.happenedAtMs = happenedAtMs;
        this.level = level;
        this.message = message;
        this.fields = fields;
    }

    // Default-argument form: level is always "info"; bit 8 of the mask leaves the message unset.
    public BridgeDiagnosticEvent(String type, long happenedAtMs, String message, Map fields, int defaultMask) {
        this(type, happenedAtMs, "info", (defaultMask & 8) != 0 ? null : message, fields);
    }

    @Override
    public final boolean equals(Object value) {
        if (this == value) {
            return true;
        }
        if (!(value instanceof BridgeDiagnosticEvent)) {
            return false;
        }
        final BridgeDiagnosticEvent other = (BridgeDiagnosticEvent) value;
        if (!Intrinsics.areEqual(this.type, other.type)) {
            return false;
        }
        if (this.happenedAtMs != other.happenedAtMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.level, other.level)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, other.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fields, other.fields)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in the same order that equals compares them, each step multiplying by
        // 31, and a null message counts as 0.
        int result = this.type.hashCode() * 31;
        result = (Long.hashCode(this.happenedAtMs) + result) * 31;
        int hash = MasterCommandEntries.combineHash(this.level, result, 31);
        String message = this.message;
        return (hash + (message == null ? 0 : message.hashCode())) * 31 + this.fields.hashCode();
    }

    @Override
    public final String toString() {
        // The fields map is printed as it stands, so every value inside it appears in the text.
        return "BridgeDiagnosticEvent(type=" + this.type + ", happenedAtMs=" + this.happenedAtMs + ", level=" + this.level + ", message=" + this.message + ", fields=" + this.fields + ")";
    }
}
