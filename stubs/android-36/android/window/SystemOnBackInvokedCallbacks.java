// Stand-in for android.window.SystemOnBackInvokedCallbacks (API 36), which the android-all 15 jar
// this project compiles against lacks. Only the member MainActivity calls; a device at API 36 uses
// its own class.
package android.window;

import android.app.Activity;

public final class SystemOnBackInvokedCallbacks {
    private SystemOnBackInvokedCallbacks() {}

    /** A callback that moves the activity's task to the back instead of finishing it. */
    public static OnBackInvokedCallback moveTaskToBackCallback(Activity activity) {
        return () -> activity.moveTaskToBack(true);
    }
}
