/*
 * Runs one of three string-keyed session operations chosen by caseId. Case 0 reads a capability
 * value by key and case 1 sets the device's Bluetooth name. Any other caseId looks up a capability
 * entry by key for the session's resolved model key and transport type. Each case returns its
 * result unchanged.
 */
package app.scanner.session;

import app.scanner.NativeLoader;

import com.weltetra.scannersdk.jni.ScannerJni;

import kotlin.jvm.functions.Function0;

public final class StringNativeCall implements Function0<Object> {
    public final int caseId;
    public final ScannerSession session;
    public final String argument;

    public StringNativeCall(ScannerSession session, String argument, int caseId) {
        this.caseId = caseId;
        this.session = session;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        ScannerJni jni = ScannerJni.INSTANCE;
        switch (caseId) {
            case 0: {
                // Touching NativeLoader initializes it before the native call.
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return jni.nativeReadCapabilityValue(sessionId, argument);
            }
            case 1: {
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                return jni.nativeSetBluetoothName(sessionId, argument);
            }
            // Every caseId above 1 comes here, so 2 and 9 behave the same.
            default: {
                ScannerSdk sdk = ScannerSdk.INSTANCE;
                Object loader = NativeLoader.INSTANCE;
                return ScannerSdk.findCapabilityEntry(jni.nativeGetResolvedModelKey(session.sessionId), session.transportType, argument);
            }
        }
    }
}
