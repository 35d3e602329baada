package app.scanner;

import android.util.Log;

import app.scanner.session.ScannerSdk;

import com.weltetra.scannersdk.ScannerException;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.Serializable;

import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public abstract class ScannerUtils {
  /** Widens an int[] to a long[], returns a long[] unchanged and null for anything else. */
  public static long[] toLongArray(Serializable serializable) {
    // Elements are widened one by one. A long[] is returned as the same instance. Null and other
    // types give null.
    if (serializable instanceof int[]) {
      int[] ints = (int[]) serializable;
      long[] longs = new long[ints.length];
      for (int i = 0; i < ints.length; i++) {
        longs[i] = ints[i];
      }
      return longs;
    }
    if (serializable instanceof long[]) {
      return (long[]) serializable;
    }
    return null;
  }

  /** Maps a single-bit type flag (1 to 512) to its zero-based bit index. */
  public static int typeToIndex(int i) {
    int i2;
    if (i == 1) {
      i2 = 0;
    } else if (i == 2) {
      i2 = 1;
    } else if (i == 4) {
      i2 = 2;
    } else if (i == 8) {
      i2 = 3;
    } else if (i == 16) {
      i2 = 4;
    } else if (i == 32) {
      i2 = 5;
    } else if (i == 64) {
      i2 = 6;
    } else if (i == 128) {
      i2 = 7;
    } else if (i == 256) {
      i2 = 8;
    } else {
      if (i != 512) {
        throw new IllegalArgumentException(
            "type needs to be >= FIRST and <= LAST, type=" + i);
      }
      i2 = 9;
    }
    return i2;
  }

  /** Logs the size and the first 24 bytes as hex. */
  public static void logBytes(String str, byte[] bArr) {
    // Only the first 24 bytes are formatted. A 30-byte array logs size=30, 24 hex bytes and "
    // ...".
    String hexBytes =
        CollectionsKt.joinToString(
            ArraysKt.take(bArr, 24), " ", "", "", -1, "...", (Function1<Byte, CharSequence>) b -> String.format("%02x", b & 0xFF));
    String str2 = bArr.length > 24 ? " ..." : "";
    String str3 = str + " size=" + bArr.length + " hex=" + hexBytes + str2;
    // A failing Log.d is swallowed, so the message still reaches the SDK log.
    try {
      Log.d("ScannerSdk", str3);
    } catch (Throwable th) {
      ResultKt.createFailure(th);
    }
    ScannerSdk.logMessage(str3);
  }

  public static void registerPlugins(FlutterEngine flutterEngine) {
    try {
      // Invoked reflectively, so a missing or failing registerWith is logged instead of thrown.
      GeneratedPluginRegistrant.class
          .getDeclaredMethod("registerWith", FlutterEngine.class)
          .invoke(null, flutterEngine);
    } catch (Exception e) {
      Log.e(
          "GeneratedPluginsRegister",
          "Tried to automatically register plugins with FlutterEngine ("
              + flutterEngine
              + ") but could not find or invoke the GeneratedPluginRegistrant.");
      Log.e("GeneratedPluginsRegister", "Received exception while registering", e);
    }
  }

  public static boolean hasBytePrefix(byte[] bArr, byte[] bArr2) {
    // A null prefix gives false and an empty prefix gives true.
    if (bArr2 == null || bArr.length < bArr2.length) {
      return false;
    }
    for (int i = 0; i < bArr2.length; i++) {
      if (bArr[i] != bArr2[i]) {
        return false;
      }
    }
    return true;
  }

  public static void throwIfError(int i, String str) {
    // 0 is success. Any other value becomes the exception's code.
    if (i != 0) {
      throw new ScannerException(str, i, null, null);
    }
  }
}
