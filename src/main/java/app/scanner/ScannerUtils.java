package app.scanner;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import app.logging.SdkLog;

import com.weltetra.scannersdk.ScannerException;

import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
            C0.i.l(i, "type needs to be >= FIRST and <= LAST, type="));
      }
      i2 = 9;
    }
    return i2;
  }

  public static boolean hasActiveFeature(String str) {
    // Reading this static field initialises its class.
    v.b_2 feature = v.j_2.a;
    Collection<v.d_2> unmodifiableSet = Collections.unmodifiableSet(v.c_2.c);
    HashSet<v.d_2> featureSet = new HashSet<>();
    for (v.d_2 candidate : unmodifiableSet) {
      if (((v.c_2) candidate).a.equals(str)) {
        featureSet.add(candidate);
      }
    }
    // An unknown name throws instead of returning false.
    if (featureSet.isEmpty()) {
      throw new RuntimeException("Unknown feature ".concat(str));
    }
    Iterator<v.d_2> it = featureSet.iterator();
    while (it.hasNext()) {
      v.c_2 match = (v.c_2) it.next();
      // True if any entry with this name passes a() or b().
      if (match.a() || match.b()) {
        return true;
      }
    }
    return false;
  }

  /** Logs the size and the first 24 bytes as hex. */
  public static void logBytes(String str, byte[] bArr) {
    // Only the first 24 bytes are formatted. A 30-byte array logs size=30, 24 hex bytes and "
    // ...".
    String hexBytes =
        F0.h_2.g0(
            F0.g_2.Y(bArr, 24), " ", null, null, new C0.v_2(13), 30);
    String str2 = bArr.length > 24 ? " ..." : "";
    String str3 = str + " size=" + bArr.length + " hex=" + hexBytes + str2;
    // A failing Log.d is swallowed, so the message still reaches SdkLog.
    try {
      Log.d("ScannerSdk", str3);
    } catch (Throwable th) {
      e1.a_2.j(th);
    }
    SdkLog.logMessage(str3);
  }

  public static x.i parseVersion(String str) {
    if (str != null && !U0.g_2.i0(str)) {
      // Minor and patch are required and the suffix is optional. "1.2.3-rc1" gives (1,2,3,"rc1"),
      // "1.2.3" gives an empty suffix, and "1.2" gives null. A digit run beyond int range makes
      // parseInt throw.
      Matcher matcher =
          Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?").matcher(str);
      if (matcher.matches()) {
        String strGroup = matcher.group(1);
        if (strGroup != null) {
          int iParseInt = Integer.parseInt(strGroup);
          String strGroup2 = matcher.group(2);
          if (strGroup2 != null) {
            int iParseInt2 = Integer.parseInt(strGroup2);
            String strGroup3 = matcher.group(3);
            if (strGroup3 != null) {
              int iParseInt3 = Integer.parseInt(strGroup3);
              String strGroup4 = matcher.group(4);
              if (strGroup4 == null) {
                strGroup4 = "";
              }
              return new x.i(iParseInt, iParseInt2, iParseInt3, strGroup4);
            }
          }
        }
      }
    }
    return null;
  }

  public static void readImageMetadata(q0.d_2 imageInfo, MediaExtractor mediaExtractor) {
    try {
      int trackCount = mediaExtractor.getTrackCount();
      // The rotation stays 0 when the track has no rotation-degrees key.
      int integer = 0;
      for (int i = 0; i < trackCount; i++) {
        MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
        String string = trackFormat.getString("mime");
        // Only the first image track is used. Without one, imageInfo is left unchanged.
        if (string != null && string.startsWith("image/")) {
          if (trackFormat.containsKey("rotation-degrees")) {
            integer = trackFormat.getInteger("rotation-degrees");
          }
          int i2 = imageInfo.g;
          int i3 = imageInfo.f;
          // At 90 or 270 degrees, g and f are swapped. With g=4000 and f=3000, b becomes 4000 and
          // a becomes 3000.
          if (integer == 90 || integer == 270) {
            int swap = i3;
            i3 = i2;
            i2 = swap;
          }
          imageInfo.b = i3;
          imageInfo.a = i2;
          imageInfo.c = integer;
          return;
        }
      }
    } catch (Exception e) {
      Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", e);
    }
  }

  public static void registerPlugins(n0.c_2 flutterEngine) {
    try {
      // Invoked reflectively, so a missing or failing registerWith is logged instead of thrown.
      GeneratedPluginRegistrant.class
          .getDeclaredMethod("registerWith", n0.c_2.class)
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
