package app.scanner.broadcast

import android.content.Context
import io.flutter.plugin.common.MethodChannel

/** A location permission request waiting for MainActivity's answer to request code 8402. */
class PermissionRequestState(
    @JvmField var callback: MethodChannel.Result?,
    @JvmField val context: Context,
) {
    fun onPermissionGranted() {
        complete(true)
    }

    /** Answers the request once, with the error code when one is given, and forgets it. */
    fun complete(value: Any? = null, error: String? = null) {
        val result = callback ?: return
        callback = null
        if (permissionRequest === this) permissionRequest = null
        if (error != null) result.error(error, null, null) else result.success(value)
    }
}
