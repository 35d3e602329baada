/*
 * Turns flat primitive, string and array arguments into SDK model objects and hands them to
 * ScannerSdk. Log lines go to logMessage, and discovered devices go to emitDiscoveredDevice.
 * Discovery failures go to reportDiscoveryFailure. Session state, failure, initialization-stage,
 * scan and command-trace events go to enqueueEvent, keyed by a long session handle. Command traces
 * are also recorded in commandTraceStore before their event is queued. All entry points are
 * static, and the singleton INSTANCE is used only to reach the private raw-state mapping.
 */
package com.weltetra.scannersdk.internal;

import android.util.Log;

import com.weltetra.scannersdk.model.CapabilityEntrySource;
import com.weltetra.scannersdk.model.CommandTrace;
import com.weltetra.scannersdk.model.CommandTraceKind;
import com.weltetra.scannersdk.model.DiscoveryFailure;

import app.scanner.session.ConnectionState;
import app.scanner.session.Failure;
import app.scanner.session.InitializationStage;
import app.scanner.session.Scan;
import app.scanner.session.ScannerSdk;
import app.scanner.session.State;
import app.scanner.session.Trace;
import app.scanner.session.TransportTypeLookup;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.text.StringsKt;

public final class NativeCallbacks {
    /**
     * Used only by onSessionState to call the private toSessionState; the private constructor
     * means no other instance is created outside this class.
     */
    public static final NativeCallbacks INSTANCE = new NativeCallbacks();

    /**
     * The message is prefixed with "core: " and is always passed to logMessage, even if Log throws.
     * String.concat throws NullPointerException on a null message.
     */
    public static final void onCoreLog(int level, String message) {
        String line = "core: ".concat(message);
        // Level 3 is written as an error, every other level as debug output.
        if (level == 3) {
            try {
                // Log calls are guarded so a failure in android.util.Log, such as an unmocked Log
                // in a plain JVM test, never prevents logMessage.
                Log.e("ScannerSdk", line);
            } catch (Throwable ignored) {
                // Logging is best-effort.
            }
            ScannerSdk.logMessage(line);
            return;
        }
        try {
            Log.d("ScannerSdk", line);
        } catch (Throwable ignored) {
            // Logging is best-effort.
        }
        ScannerSdk.logMessage(line);
    }

    public static final void onDiscoveredDevice(
            String deviceId,
            String name,
            int transportValue,
            String modelKey,
            String matchReason,
            int rssi,
            boolean hasRssi,
            String advertisementName,
            String[] serviceUuids,
            int[] manufacturerIds,
            byte[][] manufacturerPayloads,
            String[] serviceDataUuids,
            byte[][] serviceDataPayloads,
            int connectable
    ) {
        // String concatenation prints a null deviceId, name, modelKey or matchReason as "null"
        // instead of throwing, so logging never fails on missing text.
        String line = "Discovery: " + deviceId + " " + name + " transport=" + transportValue + " model=" + modelKey
                + " reason=" + matchReason;
        try {
            Log.d("ScannerSdk", line);
        } catch (Throwable ignored) {
            // Logging is best-effort.
        }
        ScannerSdk.logMessage(line);

        // Payloads are copied so the maps do not share arrays with the native caller.
        Map<Integer, byte[]> manufacturerData = new LinkedHashMap<>();
        // Each manufacturerIds[i] is paired with manufacturerPayloads[i], so the payload array
        // must be at least as long as the id array, and every payload must be non-null because its
        // length is read. A repeated id keeps its first position in the LinkedHashMap but takes
        // the last payload.
        for (int index = 0; index < manufacturerIds.length; index++) {
            byte[] payload = manufacturerPayloads[index];
            manufacturerData.put(manufacturerIds[index], Arrays.copyOf(payload, payload.length));
        }
        Map<String, byte[]> serviceData = new LinkedHashMap<>();
        // Service data follows the same index pairing and duplicate-key rules as the manufacturer
        // data above.
        for (int index = 0; index < serviceDataUuids.length; index++) {
            byte[] payload = serviceDataPayloads[index];
            serviceData.put(serviceDataUuids[index], Arrays.copyOf(payload, payload.length));
        }

        // A blank matchReason such as "" or "  " becomes null, and rssi is boxed only when hasRssi
        // is true, so a missing reading arrives as null rather than 0. Arrays.asList gives a
        // fixed-size view that still shares serviceUuids with the caller, unlike the copied
        // payload maps.
        ScannerSdk.emitDiscoveredDevice(
                deviceId,
                name,
                transportValue,
                modelKey,
                StringsKt.isBlank(matchReason) ? null : matchReason,
                hasRssi ? rssi : null,
                advertisementName,
                Arrays.asList(serviceUuids),
                manufacturerData,
                serviceData,
                // 0 = not connectable, 1 = connectable, anything else = unknown
                connectable == 0 ? Boolean.FALSE : connectable == 1 ? Boolean.TRUE : null
        );
    }

    public static final void onDiscoveryFailure(DiscoveryFailure failure) {
        ScannerSdk.reportDiscoveryFailure(failure);
    }

    public static final void onSessionState(long handle, int rawState) {
        // An unknown raw value still yields a state (ERROR), so every call queues exactly one
        // State event for the handle.
        ConnectionState state = INSTANCE.toSessionState(rawState, handle);
        ScannerSdk.enqueueEvent(handle, new State(state));
    }

    public static final void onSessionFailure(
            long handle,
            int transportValue,
            int platformErrorCode,
            int coreCode,
            int recoveryValue
    ) {
        // Any nonzero recoveryValue counts as recoverable: 2 or -1 give true, and only 0 gives
        // false.
        ScannerSdk.enqueueEvent(handle, new Failure(transportValue, platformErrorCode, coreCode, recoveryValue != 0));
    }

    public static final void onSessionInitializationStage(
            long handle,
            String selectedModelKey,
            int kindValue,
            long startedAtMs,
            long finishedAtMs,
            boolean successFlag,
            int code,
            String message
    ) {
        ScannerSdk.enqueueEvent(
                handle,
                new InitializationStage(
                        selectedModelKey,
                        kindValue,
                        startedAtMs,
                        finishedAtMs,
                        successFlag,
                        code,
                        message
                )
        );
    }

    public static final void onScanEvent(
            long handle,
            long receivedAtMs,
            int barcodeType,
            byte[] textBytes,
            byte[] rawBytes
    ) {
        // The text and raw byte arrays are passed to Scan without a copy being made in this
        // method.
        ScannerSdk.enqueueEvent(handle, new Scan(receivedAtMs, barcodeType, textBytes, rawBytes));
    }

    public static final void onCommandTrace(
            long handle,
            long startedAtMs,
            long finishedAtMs,
            int transportValue,
            String resolvedModelKey,
            int kindValue,
            int rawCode,
            boolean success,
            boolean queued,
            boolean retried,
            String operation,
            String entryKey,
            String semanticKey,
            String domainKey,
            int sourceValue,
            String requestText,
            String requestHex,
            String responseText,
            String responseHex
    ) {
        // The transport, kind and source integers are converted through their fromValue helpers,
        // while the model key, operation keys and the request and response text and hex are stored
        // exactly as received.
        CommandTrace trace = new CommandTrace(
                handle,
                startedAtMs,
                finishedAtMs,
                TransportTypeLookup.fromValue(transportValue),
                resolvedModelKey,
                CommandTraceKind.Companion.fromValue(kindValue),
                rawCode,
                success,
                queued,
                retried,
                operation,
                entryKey,
                semanticKey,
                domainKey,
                CapabilityEntrySource.Companion.fromValue(sourceValue),
                requestText,
                requestHex,
                responseText,
                responseHex
        );
        // The trace is recorded in commandTraceStore before its event is queued, and it is queued
        // under the handle stored in the trace.
        ScannerSdk.commandTraceStore.record(trace);
        ScannerSdk.enqueueEvent(trace.getSessionHandle(), new Trace(trace));
    }

    private final ConnectionState toSessionState(int rawState, long handle) {
        // Raw values 0 through 7 map in order onto the states below, so 4 yields READY; values
        // such as -1 or 8 fall to the default branch.
        switch (rawState) {
            case 0:
                return ConnectionState.IDLE;
            case 1:
                return ConnectionState.DISCOVERING;
            case 2:
                return ConnectionState.CONNECTING;
            case 3:
                return ConnectionState.CONNECTED;
            case 4:
                return ConnectionState.READY;
            case 5:
                return ConnectionState.BUSY;
            case 6:
                return ConnectionState.RECONNECTING;
            case 7:
                return ConnectionState.DISCONNECTED;
            default: {
                // The handle is included so that an unexpected value can be traced to the session
                // that reported it.
                String line = "Unknown session state handle=" + handle + " raw=" + rawState;
                try {
                    Log.e("ScannerSdk", line);
                } catch (Throwable ignored) {
                    // Logging is best-effort.
                }
                ScannerSdk.logMessage(line);
                return ConnectionState.ERROR;
            }
        }
    }

    private NativeCallbacks() {
    }
}
