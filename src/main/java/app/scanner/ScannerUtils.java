/*
 * Gathers static helpers with no shared state for the scanner code: widening serialized int
 * arrays, mapping single-bit type flags to indices, logging byte buffers to both the Android log
 * and the SDK log, reflectively registering Flutter plugins, matching byte prefixes and turning
 * nonzero status codes into ScannerException.
 */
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
    if (serializable instanceof int[]) {
      int[] ints = (int[]) serializable;
      // Each int is sign-extended into the new array, so -1 becomes -1L; a long[] below is
      // returned as the same instance, not copied.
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
  public static int typeToIndex(int type) {
    int index;
    // Each power of two maps to its exponent, so 64 gives 6; any other value, such as 0, 3 or
    // 1024, throws.
    if (type == 1) {
      index = 0;
    } else if (type == 2) {
      index = 1;
    } else if (type == 4) {
      index = 2;
    } else if (type == 8) {
      index = 3;
    } else if (type == 16) {
      index = 4;
    } else if (type == 32) {
      index = 5;
    } else if (type == 64) {
      index = 6;
    } else if (type == 128) {
      index = 7;
    } else if (type == 256) {
      index = 8;
    } else {
      if (type != 512) {
        throw new IllegalArgumentException(
            "type needs to be >= FIRST and <= LAST, type=" + type);
      }
      index = 9;
    }
    return index;
  }

  /** Logs the size and the first 24 bytes as hex. */
  public static void logBytes(String label, byte[] bytes) {
    // Bytes are masked with 0xFF so negative values print as two digits, byte -1 as ff; the limit
    // of -1 keeps joinToString from truncating, which leaves the ellipsis to the next line.
    String hexBytes =
        CollectionsKt.joinToString(
            ArraysKt.take(bytes, 24), " ", "", "", -1, "...", (Function1<Byte, CharSequence>) b -> String.format("%02x", b & 0xFF));
    String ellipsis = bytes.length > 24 ? " ..." : "";
    String message = label + " size=" + bytes.length + " hex=" + hexBytes + ellipsis;
    // A failing Log.d is swallowed, so the message still reaches the SDK log.
    try {
      Log.d("ScannerSdk", message);
    } catch (Throwable th) {
      ResultKt.createFailure(th);
    }
    ScannerSdk.logMessage(message);
  }

  public static void registerPlugins(FlutterEngine flutterEngine) {
    try {
      // Reflection lets a missing registrant or a failing registerWith be logged instead of
      // thrown; the target method is static, so the receiver passed to invoke is null.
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

  public static boolean hasBytePrefix(byte[] bytes, byte[] prefix) {
    // A null prefix never matches, and an empty prefix matches any array.
    if (prefix == null || bytes.length < prefix.length) {
      return false;
    }
    for (int i = 0; i < prefix.length; i++) {
      if (bytes[i] != prefix[i]) {
        return false;
      }
    }
    return true;
  }

  public static void throwIfError(int status, String operation) {
    // Zero means success; any other status becomes a ScannerException carrying the operation name.
    if (status != 0) {
      throw new ScannerException(operation, status, null, null);
    }
  }
}
