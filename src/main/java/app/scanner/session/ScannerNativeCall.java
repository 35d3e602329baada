/*
 * caseId picks one of three jobs. Case 0 sets the byte sequence that ends each scan's text for a
 * session and passes the native status to throwIfError. Case 1 turns a DataRule into a kind number
 * plus up to two byte arrays and applies it to the session natively. Any other caseId treats
 * target as an SppConnection. If that connection is not closing and still holds the given socket,
 * it logs that SPP is ready and notifies the native layer.
 */
package app.scanner.session;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import app.scanner.NativeLoader;
import app.scanner.ScannerUtils;

import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.DataRule;
import com.weltetra.scannersdk.model.DataRuleKind;

import spp.SppConnection;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScannerNativeCall implements Function0<Object> {

    public final int caseId;
    public final Object target;
    public final Object argument;

    public ScannerNativeCall(int caseId, Object target, Object argument) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (caseId) {
            case 0: {
                ScannerSession session = (ScannerSession) target;
                byte[] terminatorBytes = (byte[]) argument;
                // Touching NativeLoader initializes it before the native call.
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                // The native status goes to throwIfError along with the call's name. When that
                // returns, the case yields Unit instead of the status.
                ScannerUtils.throwIfError(ScannerJni.INSTANCE.nativeSetScanTextTerminator(sessionId, terminatorBytes), "nativeSetScanTextTerminator");
                return Unit.INSTANCE;
            }
            case 1: {
                ScannerSession session = (ScannerSession) target;
                DataRule rule = (DataRule) argument;
                Object loader = NativeLoader.INSTANCE;
                long sessionId = session.sessionId;
                // encoded holds the rule's kind value and two byte arrays. The third slot is null
                // for rules that need only one array.
                Triple encoded;
                if (rule instanceof DataRule.SetSuffix) {
                    Integer kind = DataRuleKind.SUFFIX.getValue();
                    byte[] bytes = ((DataRule.SetSuffix) rule).getBytes();
                    // Prefix and suffix bytes are passed through as given.
                    encoded = new Triple(kind, bytes, null);
                } else if (rule instanceof DataRule.SetPrefix) {
                    Integer kind = DataRuleKind.PREFIX.getValue();
                    byte[] bytes = ((DataRule.SetPrefix) rule).getBytes();
                    encoded = new Triple(kind, bytes, null);
                } else if (rule instanceof DataRule.HideEnd) {
                    Integer kind = DataRuleKind.HIDE_END.getValue();
                    // Lengths and positions are narrowed to one byte, keeping the low eight bits.
                    // For example, 5 sends {5}, 200 sends 0xC8 (-56 as a Java byte), and 300 sends
                    // 44.
                    byte[] bytes = new byte[]{(byte) ((DataRule.HideEnd) rule).getLength()};
                    encoded = new Triple(kind, bytes, null);
                } else if (rule instanceof DataRule.HideMiddle) {
                    Integer kind = DataRuleKind.HIDE_MIDDLE.getValue();
                    DataRule.HideMiddle middle = (DataRule.HideMiddle) rule;
                    byte[] start = new byte[]{(byte) middle.getStart()};
                    byte[] length = new byte[]{(byte) middle.getLength()};
                    // HideMiddle sends start and length as two one-byte arrays; for example, start
                    // 3 and length 4 give {3} and {4}.
                    encoded = new Triple(kind, start, length);
                } else if (rule instanceof DataRule.HideStart) {
                    Integer kind = DataRuleKind.HIDE_START.getValue();
                    byte[] bytes = new byte[]{(byte) ((DataRule.HideStart) rule).getLength()};
                    encoded = new Triple(kind, bytes, null);
                } else if (rule instanceof DataRule.Replace) {
                    Integer kind = DataRuleKind.REPLACE.getValue();
                    DataRule.Replace replace = (DataRule.Replace) rule;
                    byte[] source = replace.getSource();
                    byte[] replacement = replace.getTarget();
                    // Replace sends the source bytes first and the replacement bytes second.
                    encoded = new Triple(kind, source, replacement);
                } else {
                    // Thrown for any DataRule subtype not matched above.
                    throw new NoWhenBranchMatchedException();
                }
                int kindValue = ((Integer) encoded.getFirst()).intValue();
                byte[] first = (byte[]) encoded.getSecond();
                byte[] second = (byte[]) encoded.getThird();
                return ScannerJni.INSTANCE.nativeApplyDataRule(sessionId, kindValue, first, second);
            }
            default: {
                SppConnection connection = (SppConnection) target;
                BluetoothSocket socket = (BluetoothSocket) argument;
                // Callbacks for a socket that has since been replaced, or for a connection being
                // closed, do nothing. The native layer hears about readiness only for the current
                // socket.
                if (!connection.closing.get() && connection.socket == socket) {
                    String name = connection.name;
                    long sessionId = connection.sessionId;
                    String message = "SPP ready: ".concat(name);
                    // Anything thrown by Log.d is caught, so the log handoff and the native
                    // notification below still run.
                    try {
                        Log.d("ScannerSdk", message);
                    } catch (Throwable error) {
                        ResultKt.createFailure(error);
                    }
                    ScannerSdk sdk = ScannerSdk.INSTANCE;
                    ScannerSdk.logMessage(message);
                    // Sends the connection name and session id, both read before logging began.
                    ScannerJni.INSTANCE.nativeOnSppReadyForConnection(name, sessionId);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
