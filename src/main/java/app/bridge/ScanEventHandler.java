/*
 * One FlowCollector class serves two streams, chosen by kind. For kind 0, each ScanEvent is first
 * summarised into telemetry, which keeps only lengths and a text hash, and is then forwarded in
 * full to the plugin's scanEvents channel, with its bytes as integers from 0 to 255. For any other
 * kind, each SessionInitializationStageEvent becomes a map with a camel-case stage name and goes
 * to sessionInitializationStageEvents. Both branches throw if the plugin's channel field is not
 * yet set, and neither branch suspends.
 */
package app.bridge;

import com.weltetra.scannersdk.model.ScanEvent;
import com.weltetra.scannersdk.model.SessionInitializationStage;
import com.weltetra.scannersdk.model.SessionInitializationStageEvent;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.FlowCollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * One collector covering two roles, chosen by kind. target, deviceIdOrState and sessionId are
 * cast to the types of each kind.
 */
public final class ScanEventHandler implements FlowCollector {

    // 0: scan events, otherwise: session initialization stages.
    public final int kind;
    /**
     * The plugin instance, stored as Object and cast back to ScannerBridgePlugin in both branches.
     */
    public final Object target;
    /**
     * The device id supplied at construction; the stage branch uses it only when the event carries
     * a blank device id.
     */
    public final Object deviceIdOrState;
    public final Serializable sessionId;

    /**
     * The constructor accepts only strings for deviceId and sessionId, so the String casts in emit
     * hold for every object built here.
     */
    public ScanEventHandler(final ScannerBridgePlugin target, final String deviceId, final String sessionId, final int kind) {
        this.kind = kind;
        this.target = target;
        this.deviceIdOrState = deviceId;
        this.sessionId = sessionId;
    }

    @Override
    public final Object emit(Object value, Continuation $completion) {
        // The branch is fixed by kind at construction, and any nonzero kind is treated as a stage
        // stream, so the value must then be a SessionInitializationStageEvent or the cast throws.
        switch (this.kind) {
            case 0: {
                final ScanEvent event = (ScanEvent) value;
                Telemetry telemetry = ((ScannerBridgePlugin) target).telemetry;
                String deviceId = (String) deviceIdOrState;
                byte[] rawBytes = event.getRawBytes();
                // Each byte is widened with & 255 to the range 0..255. Telemetry keeps only the
                // lengths and the text's hash, never the scanned content.
                ArrayList rawBytesList = new ArrayList<>(rawBytes.length);
                for (final byte rawByte : rawBytes) {
                    rawBytesList.add(Integer.valueOf(rawByte & 255));
                }
                byte[] textBytes = event.getTextBytes();
                ArrayList textBytesList = new ArrayList<>(textBytes.length);
                for (final byte textByte : textBytes) {
                    textBytesList.add(Integer.valueOf(textByte & 255));
                }
                String rawText = event.getText();
                String symbologyName = String.valueOf(event.getBarcodeType());
                long timestampMs = event.getTimestampMs();
                // Holding telemetry's monitor keeps the recordScan(deviceId) call and the recorded event
                // together, relative to other code that locks the same object.
                synchronized (telemetry) {
                    // A null deviceId throws here, inside the lock and before recordScan, so
                    // nothing is recorded or sent for that event.
                    Intrinsics.checkNotNullParameter(deviceId, "deviceId");
                    telemetry.recordScan(deviceId);
                    Map fields = MapsKt.mapOf(
                            new Pair("deviceId", deviceId),
                            new Pair("rawBytesLength", Integer.valueOf(rawBytesList.size())),
                            new Pair("textBytesLength", Integer.valueOf(textBytesList.size())),
                            new Pair("textHash", rawText != null ? Telemetry.textHash(rawText) : null),
                            new Pair("symbology", symbologyName));
                    // Mask 12 includes bit 8, so the message is left null and the level becomes
                    // "info"; the timestamp is the scan's own time, not the time of recording.
                    final BridgeDiagnosticEvent bridgeDiagnosticEvent = new BridgeDiagnosticEvent("scanSummary", timestampMs, null, fields, 12);
                    telemetry.record(bridgeDiagnosticEvent);
                }
                EventSubscription scanEvents = ((ScannerBridgePlugin) target).scanEvents;
                if (scanEvents == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("scanEvents");
                    throw null;
                }
                String currentSessionId = (String) sessionId;
                // The byte lists are built again for the channel payload, which carries the
                // scanned content.
                byte[] payloadRawBytes = event.getRawBytes();
                ArrayList payloadRawBytesList = new ArrayList<>(payloadRawBytes.length);
                for (final byte rawByte : payloadRawBytes) {
                    payloadRawBytesList.add(Integer.valueOf(rawByte & 255));
                }
                byte[] payloadTextBytes = event.getTextBytes();
                ArrayList payloadTextBytesList = new ArrayList<>(payloadTextBytes.length);
                for (final byte textByte : payloadTextBytes) {
                    payloadTextBytesList.add(Integer.valueOf(textByte & 255));
                }
                // rawBytes and textBytes go out as lists of Integer in the range 0 to 255, so a
                // byte of -56 becomes 200, and receivedAtMs is the scan's own timestamp.
                final Map payload = MapsKt.mapOf(
                        new Pair("deviceId", deviceId),
                        new Pair("sessionId", currentSessionId),
                        new Pair("rawBytes", payloadRawBytesList),
                        new Pair("textBytes", payloadTextBytesList),
                        new Pair("text", event.getText()),
                        new Pair("symbology", String.valueOf(event.getBarcodeType())),
                        new Pair("receivedAtMs", Long.valueOf(event.getTimestampMs())));
                // The channel send happens after the telemetry lock is released, so a listener
                // never runs while the monitor is held.
                scanEvents.send(payload);
                return Unit.INSTANCE;
            }

            default: {
                final SessionInitializationStageEvent event = (SessionInitializationStageEvent) value;
                EventSubscription stageEvents = ((ScannerBridgePlugin) target).sessionInitializationStageEvents;
                if (stageEvents == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sessionInitializationStageEvents");
                    throw null;
                }
                String deviceId = (String) deviceIdOrState;
                final String currentSessionId = (String) sessionId;
                // The event's device id wins whenever it has non-blank text; an empty or
                // whitespace id such as "" falls back to the id given at construction.
                String resolvedDeviceId = event.getDeviceId();
                if (!StringsKt.isBlank(resolvedDeviceId)) {
                    deviceId = resolvedDeviceId;
                }
                final Pair deviceIdPair = new Pair("deviceId", deviceId);
                final Pair sessionIdPair = new Pair("sessionId", currentSessionId);
                final Pair selectedModelKeyPair = new Pair("selectedModelKey", event.getSelectedModelKey());
                SessionInitializationStage currentStage = event.getStage();
                String stage;
                // UNKNOWN is reported as "started", the same string as STARTED, so listeners
                // cannot tell the two apart; any constant not listed throws
                // NoWhenBranchMatchedException.
                switch (currentStage) {
                    case STARTED:
                        stage = "started";
                        break;
                    case READING_DEVICE_INFO:
                        stage = "readingDeviceInfo";
                        break;
                    case READING_BATTERY:
                        stage = "readingBattery";
                        break;
                    case READING_CAPABILITY_SUMMARY:
                        stage = "readingCapabilitySummary";
                        break;
                    case READING_OPERATION_SUPPORT:
                        stage = "readingOperationSupport";
                        break;
                    case COMPLETED:
                        stage = "completed";
                        break;
                    case FAILED:
                        stage = "failed";
                        break;
                    case UNKNOWN:
                        stage = "started";
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                final Map payload = MapsKt.mapOf(
                        deviceIdPair, sessionIdPair, selectedModelKeyPair,
                        new Pair("stage", stage),
                        new Pair("happenedAtMs", Long.valueOf(event.getTimestampMs())),
                        new Pair("traceId", Integer.valueOf((int) event.getTraceId())),
                        new Pair("success", event.getSuccess()),
                        new Pair("errorCode", event.getErrorCode()),
                        new Pair("message", event.getMessage()));
                stageEvents.send(payload);
                return Unit.INSTANCE;
            }
        }
    }
}
