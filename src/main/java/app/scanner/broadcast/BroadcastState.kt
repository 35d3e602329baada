@file:JvmName("BroadcastState")

package app.scanner.broadcast

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.weltetra.scannerapp.MainActivity
import com.weltetra.scannerapp.ScanBroadcastService
import io.flutter.plugin.common.MethodChannel

/*
 * State shared by the scan-broadcast channel handler, ScanBroadcastService and MainActivity. All
 * of it is read and written on the main thread.
 */

/** The running broadcast's action, textKey and packageName; empty while none is configured. */
@JvmField
var broadcastConfig: Map<String, String> = emptyMap()

/** Results of start calls that wait for the service to reach the foreground. */
@JvmField
val startListeners = ArrayList<MethodChannel.Result>()

/** Results of stop calls that wait for the service to be destroyed. */
@JvmField
val stopListeners = ArrayList<MethodChannel.Result>()

@JvmField
val handler = Handler(Looper.getMainLooper())

/** Posted 8000 ms after a start: a service that is not in the foreground by then failed to start. */
@JvmField
val timeoutTask = Runnable { failPending("serviceStartFailed") }

/** The result of requestNotificationPermission, answered by MainActivity for request code 8401. */
@JvmField
var pendingPermissionResult: MethodChannel.Result? = null

/** The location permission request, answered by MainActivity for request code 8402. */
@JvmField
var permissionRequest: PermissionRequestState? = null

/** The resumed MainActivity, which permission requests need. */
@JvmField
var activity: MainActivity? = null

/** The scan-broadcast channel, over which the service tells Dart that it stopped. */
@JvmField
var channel: MethodChannel? = null

/** The extras that send writes itself, so a configured text key may not take their names. */
@JvmField
val reservedExtraKeys = setOf("protocol_version", "received_at", "raw_bytes", "text_bytes", "symbology")

/** Whether notifications need the runtime permission POST_NOTIFICATIONS (API 33 and later). */
fun needsNotificationPermission(context: Context): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

fun hasNotificationPermission(context: Context): Boolean =
    !needsNotificationPermission(context) ||
        context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED

/** Fails every waiting start with the code and cancels the start timeout. */
fun failPending(code: String) {
    handler.removeCallbacks(timeoutTask)
    val results = startListeners.toList()
    startListeners.clear()
    for (result in results) result.error(code, null, null)
}

/** Answers every waiting stop. */
fun completeStop() {
    val results = stopListeners.toList()
    stopListeners.clear()
    for (result in results) result.success(null)
}

/**
 * Ends the broadcast when the app goes away: the config is cleared first, so the service's
 * onDestroy reports no serviceFailed, then the waiting calls are dropped and the service stopped.
 */
fun cleanup(context: Context) {
    broadcastConfig = emptyMap()
    failPending("serviceStopped")
    pendingPermissionResult = null
    permissionRequest = null
    channel = null
    context.stopService(Intent(context, ScanBroadcastService::class.java))
}
