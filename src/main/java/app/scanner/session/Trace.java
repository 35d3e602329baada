/*
 * Event value wrapping one CommandTrace; toString, hashCode and equals all delegate to the trace.
 */
package app.scanner.session;

import kotlin.jvm.internal.Intrinsics;

import com.weltetra.scannersdk.model.CommandTrace;

public final class Trace implements ScannerEvent {

    public final CommandTrace trace;

    public Trace(CommandTrace trace) {
        this.trace = trace;
    }

    @Override
    public final String toString() {
        return "Trace(trace=" + this.trace + ")";
    }

    @Override
    public final int hashCode() {
        // hashCode needs a non-null trace. equals goes through areEqual and also matches two null
        // traces.
        return this.trace.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Trace)) {
            return false;
        }
        return Intrinsics.areEqual(this.trace, ((Trace) other).trace);
    }
}
