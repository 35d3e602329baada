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

import kotlin.Lazy;
import kotlin.ResultKt;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.CharsKt;

/**
 * Supplies one value per index; most branches build a fresh object on every call.
 */
public final class ServiceSupplier implements Function0<Object> {
    public final int index;

    public ServiceSupplier(int n) {
        this.index = n;
    }

    @Override
    public final Object invoke() {
        var index = this.index;
        var status = Unit.INSTANCE;
        var instance = ScannerJni.INSTANCE;
        switch (index) {
            case 1:
                return System.currentTimeMillis();
            case 4:
                Object catalog;
                try {
                    ((Lazy) NativeLoader.library).getValue();
                    catalog = instance.nativeGetLocalizationEntries();
                } catch (Throwable error) {
                    catalog = ResultKt.createFailure(error);
                }
                // A failed lookup yields an empty list instead of throwing.
                return (List) (catalog instanceof Result.Failure ? CollectionsKt.emptyList() : catalog);
            case 5:
                var catalog4 = (List) ((Lazy) ScannerSdk.commandCatalog).getValue();
                // Groups entries by key in first-seen order.
                LinkedHashMap grouped3 = new LinkedHashMap<>();
                for (Object catalog5 : catalog4) {
                    var localizationEntry = (SdkLocalizationEntry) catalog5;
                    var seenMessages = localizationEntry.getKey();
                    var group = grouped3.get(seenMessages);
                    if (group == null) {
                        group = new ArrayList<>();
                        grouped3.put(seenMessages, group);
                    }
                    ((List) group).add(catalog5);
                }
                LinkedHashMap byKey = new LinkedHashMap(MapsKt.mapCapacity(grouped3.size()));
                for (Map.Entry entry : (Set<Map.Entry>) grouped3.entrySet()) {
                    var seenMessages = entry.getKey();
                    var grouped2 = (List) entry.getValue();
                    var builder = CollectionsKt.collectionSizeOrDefault(grouped2, 10);
                    int capacity = MapsKt.mapCapacity(builder);
                    // Each per-locale map starts with a capacity of at least 16.
                    if (capacity < 16) {
                        capacity = 16;
                    }
                    var byLocale = new LinkedHashMap(capacity);
                    for (Object errorReporter : grouped2) {
                        var localized = (SdkLocalizationEntry) errorReporter;
                        var appPort = localized.getLocale();
                        // Locales are normalized first, so two locales with the same normalized
                        // tag share one slot and the later text wins.
                        var packageName = WebViewUtils.normalizeLocaleTag(appPort);
                        byLocale.put(packageName, localized.getText());
                    }
                    byKey.put(seenMessages, byLocale);
                }
                return byKey;
            case 6:
                return new Handler(Looper.getMainLooper());
            case 7:
                // A failing Log.d call is swallowed so the message still reaches logMessage.
                try {
                    Log.d("ScannerSdk", "BLE MTU callback timeout; continuing notify setup with unconfirmed MTU");
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                ScannerSdk scannerSdk = ScannerSdk.INSTANCE;
                ScannerSdk.logMessage("BLE MTU callback timeout; continuing notify setup with unconfirmed MTU");
                return status;
            case 8:
                return SppManager.getMainHandler();
            case 9:
                // With 65536 the message reads "required=0x10000", since Integer.toString(65536,
                // 16) is "10000".
                if (!instance.nativeIsAbiCompatible(65536)) {
                    CharsKt.checkRadix(16);
                    StringBuilder sb = new StringBuilder();
                    sb.append("Scanner SDK native ABI mismatch: required=0x");
                    String str = Integer.toString(65536, 16);
                    sb.append(str);
                    throw new IllegalStateException(sb.toString().toString());
                }
                return status;
            // Any index outside 0..9 returns this constant.
            default:
                return 33554432;
        }
    }
}
