package app.scanner;

import E0.k;

/** Native library loading. */
public abstract class NativeLoader {
  static {
    // A load failure is stored rather than thrown, so initialising this class never fails.
    Object js;
    try {
      System.loadLibrary("ScannerSDKNative");
      js = k.a;
    } catch (Throwable th) {
      js = e1.a_2.j(th);
    }
    nativeLoadResult = js;
    defaultCallback = a.a_2.B(new C0.f_2(9));
  }

  /** Outcome of loading the native library: the success value, or a failure wrapping the thrown error. */
  public static final Object nativeLoadResult;

  public static final Object defaultCallback;
}
