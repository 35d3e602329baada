/*
 * A no-argument Kotlin function whose index selects which scanner SDK value it computes. The
 * values are the current time, localization entries read from the native library, those entries
 * nested by key and locale, main-thread handlers, a log step for an MTU callback timeout, and a
 * native ABI compatibility check. Index 4 loads the native library before its JNI call, while
 * index 5 reads ScannerSdk's localization entries and reshapes them. Index 9 throws instead of
 * returning when the native side rejects the required ABI value.
 */
package app.platform.bridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.scanner.NativeLoader;
import app.scanner.WebViewUtils;
import app.scanner.session.ScannerSdk;

import com.weltetra.scannersdk.adapter.spp.SppManager;
import com.weltetra.scannersdk.jni.ScannerJni;
import com.weltetra.scannersdk.model.SdkLocalizationEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.CharsKt;

public final class ServiceSupplier implements Function0<Object> {
    public final int index;

    public ServiceSupplier(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        var jni = ScannerJni.INSTANCE;
        switch (this.index) {
            case 1:
                // Returns the wall-clock time in milliseconds, boxed as a Long.
                return System.currentTimeMillis();
            case 4:
                Object entries;
                try {
                    // Reading the lazy library value first loads the native library before the JNI
                    // call; a throwable from either step is caught and becomes a failure.
                    NativeLoader.library.getValue();
                    entries = jni.nativeGetLocalizationEntries();
                } catch (Throwable error) {
                    entries = ResultKt.createFailure(error);
                }
                // A failed lookup yields an empty list instead of throwing.
                return (List) (entries instanceof Result.Failure ? CollectionsKt.emptyList() : entries);
            case 5:
                var catalog = ScannerSdk.localizationEntries.getValue();
                // First pass groups entries by key, and LinkedHashMap keeps first-seen key order.
                // For example, entries (greet,en), (bye,en), (greet,de) give greet→[en,de] and
                // bye→[en].
                LinkedHashMap grouped = new LinkedHashMap<>();
                for (Object item : catalog) {
                    var localizationEntry = (SdkLocalizationEntry) item;
                    var key = localizationEntry.getKey();
                    var group = grouped.get(key);
                    if (group == null) {
                        group = new ArrayList<>();
                        grouped.put(key, group);
                    }
                    ((List) group).add(item);
                }
                // Second pass maps each key to a map from normalized locale tag to text. A later
                // entry whose tag normalizes to the same value overwrites an earlier one.
                LinkedHashMap byKey = new LinkedHashMap(MapsKt.mapCapacity(grouped.size()));
                for (Map.Entry entry : (Set<Map.Entry>) grouped.entrySet()) {
                    var key = entry.getKey();
                    var group = (List) entry.getValue();
                    // Capacity is derived from the group's size, with a floor of 16 for small
                    // groups.
                    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(group, 10));
                    if (capacity < 16) {
                        capacity = 16;
                    }
                    var byLocale = new LinkedHashMap(capacity);
                    for (Object item : group) {
                        var localized = (SdkLocalizationEntry) item;
                        var localeTag = WebViewUtils.normalizeLocaleTag(localized.getLocale());
                        byLocale.put(localeTag, localized.getText());
                    }
                    byKey.put(key, byLocale);
                }
                return byKey;
            case 6:
                // Each call creates a new Handler bound to the main looper.
                return new Handler(Looper.getMainLooper());
            case 7:
                // A failure while writing to logcat is caught and ignored, so the same message
                // still reaches ScannerSdk.logMessage.
                try {
                    Log.d("ScannerSdk", "BLE MTU callback timeout; continuing notify setup with unconfirmed MTU");
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                ScannerSdk.logMessage("BLE MTU callback timeout; continuing notify setup with unconfirmed MTU");
                return Unit.INSTANCE;
            case 8:
                return SppManager.getMainHandler();
            case 9:
                // 65536 is the ABI value passed to the native check. On rejection, the message
                // formats it in base 16, giving "required=0x10000".
                if (!jni.nativeIsAbiCompatible(65536)) {
                    CharsKt.checkRadix(16);
                    StringBuilder sb = new StringBuilder();
                    sb.append("Scanner SDK native ABI mismatch: required=0x");
                    sb.append(Integer.toString(65536, 16));
                    throw new IllegalStateException(sb.toString());
                }
                return Unit.INSTANCE;
            // Any other index, including 2 and 3, returns the constant 33554432 boxed as an
            // Integer.
            default:
                return 33554432;
        }
    }
}
