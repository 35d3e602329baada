/*
 * Immutable event value reporting one stage of session initialization. It carries the selected
 * model key, a stage number, a timestamp and trace id, whether the stage succeeded, an error code
 * and a message. equals, hashCode and toString cover all seven fields.
 */
package app.scanner.session;

import kotlin.jvm.internal.Intrinsics;

public final class InitializationStage implements ScannerEvent {

    public final String selectedModelKey;
    public final int stage;
    public final long timestampMs;
    public final long traceId;
    public final boolean success;
    public final int errorCode;
    public final String message;

    public InitializationStage(String selectedModelKey, int stage, long timestampMs, long traceId, boolean success, int errorCode, String message) {
        this.selectedModelKey = selectedModelKey;
        this.stage = stage;
        this.timestampMs = timestampMs;
        this.traceId = traceId;
        this.success = success;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public final String toString() {
        return "InitializationStage(selectedModelKey=" + this.selectedModelKey + ", stage=" + this.stage + ", timestampMs=" + this.timestampMs + ", traceId=" + this.traceId + ", success=" + this.success + ", errorCode=" + this.errorCode + ", message=" + this.message + ")";
    }

    @Override
    public final int hashCode() {
        // Both string fields must be non-null here, because hashCode is called on selectedModelKey
        // and message directly. equals uses areEqual and accepts nulls.
        return (((((((((((this.selectedModelKey.hashCode() * 31) + Integer.hashCode(this.stage)) * 31) + Long.hashCode(this.timestampMs)) * 31) + Long.hashCode(this.traceId)) * 31) + Boolean.hashCode(this.success)) * 31) + Integer.hashCode(this.errorCode)) * 31) + this.message.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InitializationStage)) {
            return false;
        }
        InitializationStage initializationStage = (InitializationStage) other;
        // areEqual treats two nulls as equal and otherwise defers to String.equals.
        if (!Intrinsics.areEqual(this.selectedModelKey, initializationStage.selectedModelKey)) {
            return false;
        }
        if (this.stage != initializationStage.stage) {
            return false;
        }
        // Two stage events that differ only in timestamp or trace id are distinct values.
        if (this.timestampMs != initializationStage.timestampMs) {
            return false;
        }
        if (this.traceId != initializationStage.traceId) {
            return false;
        }
        if (this.success != initializationStage.success) {
            return false;
        }
        if (this.errorCode != initializationStage.errorCode) {
            return false;
        }
        return Intrinsics.areEqual(this.message, initializationStage.message);
    }
}
