/*
 * Sets one on/off device option for a session through the native layer, passing the native return
 * value back unchanged. caseId 0 sets the acknowledgement beep and any other caseId sets
 * vibration.
 */
package app.scanner.session;

import app.scanner.NativeLoader;

import com.weltetra.scannersdk.jni.ScannerJni;

import kotlin.jvm.functions.Function0;

public final class BooleanNativeCall implements Function0<Object> {
    public final int caseId;
    public final ScannerSession session;
    public final boolean enabled;

    public BooleanNativeCall(ScannerSession session, boolean enabled, int caseId) {
        this.caseId = caseId;
        this.session = session;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        ScannerJni jni = ScannerJni.INSTANCE;
        switch (caseId) {
            case 0: {
                // Touching NativeLoader initializes it before the native call.
                Object loader = NativeLoader.INSTANCE;
                return jni.nativeSetAckBeepEnabled(session.sessionId, enabled);
            }
            // Every caseId other than 0 lands here, so values such as 1 or 7 all set vibration.
            default: {
                Object loader = NativeLoader.INSTANCE;
                return jni.nativeSetVibrationEnabled(session.sessionId, enabled);
            }
        }
    }
}
