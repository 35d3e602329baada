package app.scanner;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.Unit;

import app.platform.bridge.ServiceSupplier;

/** Native library loading. */
public final class NativeLoader {
  public static final NativeLoader INSTANCE = new NativeLoader();

  static {
    // A load failure is stored rather than thrown, so initialising this class never fails.
    Object loadResult;
    try {
      System.loadLibrary("ScannerSDKNative");
      loadResult = Unit.INSTANCE;
    } catch (Throwable th) {
      loadResult = ResultKt.createFailure(th);
    }
    nativeLoadResult = loadResult;
    library = LazyKt.lazy(new ServiceSupplier(9));
  }

  /** Outcome of loading the native library: the success value, or a failure wrapping the thrown error. */
  public static final Object nativeLoadResult;

  /** The ABI check of the loaded library, run once on first use. */
  public static final Lazy<Object> library;

  private NativeLoader() {
  }

  /** Rethrows a stored load failure, then runs the ABI check. */
  public static void ensureLoaded() {
    ResultKt.throwOnFailure(nativeLoadResult);
    library.getValue();
  }
}
