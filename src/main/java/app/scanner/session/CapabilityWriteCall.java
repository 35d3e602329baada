/*
 * Encodes a capability value as bytes according to the entry's value kind, then writes it through
 * the session's native layer, with or without a response as requested. Booleans become one byte
 * and BYTES_ASCII text is encoded as UTF-8. Every other case uses the value's raw bytes.
 */
package app.scanner.session;

import app.scanner.NativeLoader;

import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.CapabilityEntry;
import com.weltetra.scannersdk.model.CapabilityValue;
import com.weltetra.scannersdk.model.CapabilityValueKind;

import java.util.Arrays;

import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

public final class CapabilityWriteCall implements Function0<Object> {

    public final ScannerSession session;
    public final String entryKey;
    public final CapabilityEntry entry;
    public final CapabilityValue value;
    public final boolean withResponse;

    public CapabilityWriteCall(ScannerSession session, String entryKey, CapabilityEntry entry, CapabilityValue value, boolean withResponse) {
        this.session = session;
        this.entryKey = entryKey;
        this.entry = entry;
        this.value = value;
        this.withResponse = withResponse;
    }

    @Override
    public final Object invoke() {
        // Touching NativeLoader initializes it before the native call.
        Object loader = NativeLoader.INSTANCE;
        long sessionId = session.sessionId;

        byte[] data;
        Boolean bool;
        String text;
        // A BOOLEAN entry whose value holds no boolean falls through to the raw-bytes branch
        // below. true encodes as {1} and false as {0}.
        if (entry.getValueKind() == CapabilityValueKind.BOOLEAN && (bool = value.getBooleanValue()) != null) {
            data = new byte[]{bool ? (byte) 1 : (byte) 0};
        } else if (entry.getValueKind() == CapabilityValueKind.BYTES_ASCII && (text = value.getTextValue()) != null) {
            // For plain ASCII text, UTF-8 gives one byte per character; for example, "ON" becomes
            // {0x4F, 0x4E}.
            data = text.getBytes(Charsets.UTF_8);
        } else {
            // Empty raw bytes throw IllegalArgumentException unless the entry kind is ACTION,
            // which may be written with no payload.
            if (value.getBytes().length == 0 && entry.getValueKind() != CapabilityValueKind.ACTION) {
                throw new IllegalArgumentException(("capability value bytes must not be empty: " + entry.getEntryKey()).toString());
            }
            byte[] bytes = value.getBytes();
            // The array sent to native is a separate copy of the one returned by getBytes.
            data = Arrays.copyOf(bytes, bytes.length);
        }

        return ScannerJni.INSTANCE.nativeWriteCapabilityValue(sessionId, entryKey, data, withResponse);
    }
}
