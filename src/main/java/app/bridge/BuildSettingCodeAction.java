/*
 * A coroutine body that asks the native scanner library to build a setting code for a model,
 * transport, entry key and payload, and returns a map the bridge can send. invoke builds a fresh
 * copy through create and runs invokeSuspend. invokeSuspend validates both keys, calls
 * ScannerJni.nativeBuildSettingCode and packs the returned text and symbology into a four-entry
 * map. invokeSuspend contains no suspension point, so the whole build runs in a single step.
 */
package app.bridge;

import app.scanner.NativeLoader;
import app.scanner.session.ScannerSdk;
import com.weltetra.scannersdk.TransportType;
import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.SettingCodeResult;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class BuildSettingCodeAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final TransportType transportType;
    public final byte[] payload;
    /**
     * displayKey is what the result reports as "entryKey", while entryKey is the value sent to the
     * native call and reported as "codeKey".
     */
    public final String displayKey;
    public final String modelKey;
    public final String entryKey;

    /**
     * The parameter order differs from the field order. create() passes values in this order, so the
     * two must stay in step.
     */
    public BuildSettingCodeAction(
                    String modelKey,
                    TransportType transportType,
                    String entryKey,
                    byte[] payload,
                    String displayKey,
                    Continuation continuation) {
        super(2, continuation);
        this.transportType = transportType;
        this.payload = payload;
        this.displayKey = displayKey;
        this.modelKey = modelKey;
        this.entryKey = entryKey;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invocation runs on a new instance from create, so the captured values are reused
        // but no per-run state carries over between runs.
        return ((BuildSettingCodeAction) create((CoroutineScope) scope, (Continuation) completion))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object arg, Continuation continuation) {
        return new BuildSettingCodeAction(
                this.modelKey, this.transportType, this.entryKey, this.payload, this.displayKey, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any validation or native
        // work starts.
        ResultKt.throwOnFailure(result);
        // Read for its class initialisation; the value itself is unused.
        ScannerSdk sdk = ScannerSdk.INSTANCE;
        String modelKey = this.modelKey;
        Intrinsics.checkNotNullParameter(modelKey, "modelKey");
        TransportType transportType = this.transportType;
        Intrinsics.checkNotNullParameter(transportType, "transportType");
        String entryKey = this.entryKey;
        Intrinsics.checkNotNullParameter(entryKey, "entryKey");
        // modelKey is checked before entryKey, so when both are blank the modelKey message is
        // thrown; a blank string is empty or whitespace only, such as "  ".
        if (!StringsKt.isBlank(modelKey)) {
            if (!StringsKt.isBlank(entryKey)) {
                // Read for its class initialisation; the value itself is unused.
                Object nativeLoader = NativeLoader.INSTANCE;
                Pair[] pairs = new Pair[4];
                SettingCodeResult nativeResult = ScannerJni.INSTANCE.nativeBuildSettingCode(modelKey, transportType.getValue(), entryKey, this.payload);
                pairs[0] = new Pair("entryKey", this.displayKey);
                pairs[1] = new Pair("codeKey", entryKey);
                pairs[2] = new Pair("payloadText", nativeResult.getText());
                // The symbology is turned into a name through BridgeMappers.symbologyName instead
                // of being passed as the enum value.
                pairs[3] = new Pair("symbology", BridgeMappers.symbologyName(nativeResult.getSymbology()));
                return MapsKt.mapOf(pairs);
            }
            throw new IllegalArgumentException("entryKey must not be blank");
        }
        throw new IllegalArgumentException("modelKey must not be blank");
    }
}
