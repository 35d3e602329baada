package app.scanner.session;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import app.scanner.NativeLoader;
import app.scanner.ScannerUtils;

import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.DataRule;
import com.weltetra.scannersdk.model.DataRuleKind;

import spp.SppConnection;

/**
 * caseId 0 sets the scan text terminator and 1 applies a data rule. Any other value reports an SPP
 * connection as ready. The types of target and argument change per case.
 */
public final class ScannerNativeCall implements O0.a_2 {

    public final int caseId;
    public final Object target;
    public final Object argument;

    public ScannerNativeCall(int caseId, Object target, Object argument) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object b() {
        switch (caseId) {
            case 0: {
                ScannerSession session = (ScannerSession) target;
                byte[] terminatorBytes = (byte[]) argument;
                // Touching NativeLoader initializes it before the native call.
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                ScannerUtils.throwIfError(ScannerJni.INSTANCE.nativeSetScanTextTerminator(sessionId, terminatorBytes), "nativeSetScanTextTerminator");
                return E0.k.a;
            }
            case 1: {
                ScannerSession session = (ScannerSession) target;
                DataRule rule = (DataRule) argument;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                E0.i encoded;
                // Each rule becomes a kind value plus up to two byte arrays. Single-argument rules
                // leave the second array null.
                if (rule instanceof DataRule.SetSuffix) {
                    Integer kind = DataRuleKind.SUFFIX.getValue();
                    byte[] bytes = ((DataRule.SetSuffix) rule).getBytes();
                    encoded = new E0.i(kind, bytes, null);
                } else if (rule instanceof DataRule.SetPrefix) {
                    Integer kind = DataRuleKind.PREFIX.getValue();
                    byte[] bytes = ((DataRule.SetPrefix) rule).getBytes();
                    encoded = new E0.i(kind, bytes, null);
                } else if (rule instanceof DataRule.HideEnd) {
                    Integer kind = DataRuleKind.HIDE_END.getValue();
                    // The length is narrowed to one byte, so values above 127 turn negative and
                    // 256 becomes 0. For example, 300 sends 44.
                    byte[] bytes = new byte[]{(byte) ((DataRule.HideEnd) rule).getLength()};
                    encoded = new E0.i(kind, bytes, null);
                } else if (rule instanceof DataRule.HideMiddle) {
                    Integer kind = DataRuleKind.HIDE_MIDDLE.getValue();
                    DataRule.HideMiddle middle = (DataRule.HideMiddle) rule;
                    byte[] start = new byte[]{(byte) middle.getStart()};
                    byte[] length = new byte[]{(byte) middle.getLength()};
                    // HideMiddle sends start and length as two separate one-byte arrays, each
                    // narrowed the same way.
                    encoded = new E0.i(kind, start, length);
                } else if (rule instanceof DataRule.HideStart) {
                    Integer kind = DataRuleKind.HIDE_START.getValue();
                    byte[] bytes = new byte[]{(byte) ((DataRule.HideStart) rule).getLength()};
                    encoded = new E0.i(kind, bytes, null);
                } else if (rule instanceof DataRule.Replace) {
                    Integer kind = DataRuleKind.REPLACE.getValue();
                    DataRule.Replace replace = (DataRule.Replace) rule;
                    byte[] source = replace.getSource();
                    byte[] replacement = replace.getTarget();
                    encoded = new E0.i(kind, source, replacement);
                } else {
                    // Any other DataRule subtype throws instead of sending an unknown kind.
                    throw new E0.b_2();
                }
                int kindValue = ((Integer) encoded.b).intValue();
                byte[] first = (byte[]) encoded.c;
                byte[] second = (byte[]) encoded.d;
                return ScannerJni.INSTANCE.nativeApplyDataRule(sessionId, kindValue, first, second);
            }
            default: {
                SppConnection connection = (SppConnection) target;
                BluetoothSocket socket = (BluetoothSocket) argument;
                // Skips the callback if the connection is closing or its socket has been replaced
                // since this task was built, so a stale socket never reports ready.
                if (!connection.closing.get() && connection.socket == socket) {
                    String name = connection.name;
                    long sessionId = connection.sessionId;
                    String message = "SPP ready: ".concat(name);
                    // A logging failure is caught here, so it cannot stop the ready notification
                    // below.
                    try {
                        Log.d("ScannerSdk", message);
                    } catch (Throwable error) {
                        e1.a_2.j(error);
                    }
                    ScannerSdk sdk = ScannerSdk.INSTANCE;
                    ScannerSdk.logMessage(message);
                    ScannerJni.INSTANCE.nativeOnSppReadyForConnection(name, sessionId);
                }
                return E0.k.a;
            }
        }
    }
}
