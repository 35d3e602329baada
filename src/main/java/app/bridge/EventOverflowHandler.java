/*
 * A flow collector that turns each EventOverflow from the scanner SDK into a map for the bridge's
 * eventOverflowEvents channel, tagged with the session id given at construction. Each emit sends
 * at once and returns without suspending.
 */
package app.bridge;

import com.weltetra.scannersdk.model.EventOverflow;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.FlowCollector;

import java.util.Locale;

public final class EventOverflowHandler implements FlowCollector {

    public final ScannerBridgePlugin bridge;
    public final String sessionId;

    public EventOverflowHandler(ScannerBridgePlugin bridge, String sessionId) {
        this.bridge = bridge;
        this.sessionId = sessionId;
    }

    @Override
    public final Object emit(Object value, Continuation $completion) {
        EventOverflow event = (EventOverflow) value;
        // If the plugin has not yet set eventOverflowEvents, this access throws instead of
        // dropping the event quietly.
        EventSubscription overflowEvents = bridge.eventOverflowEvents;
        if (overflowEvents == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eventOverflowEvents");
            throw null;
        }
        final Pair[] pairs = new Pair[4];
        pairs[0] = new Pair("sessionId", sessionId);
        // The source enum name is lowercased with Locale.ROOT, so the text sent does not depend on
        // the device locale.
        String source = event.getSource().name().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(source, "toLowerCase(...)");
        pairs[1] = new Pair("source", source);
        pairs[2] = new Pair("droppedCount", Long.valueOf(event.getDroppedCount()));
        pairs[3] = new Pair("happenedAtMs", Long.valueOf(event.getTimestampMs()));
        overflowEvents.send(MapsKt.mapOf(pairs));
        return Unit.INSTANCE;
    }
}
