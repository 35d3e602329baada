/*
 * Bridges Flutter method calls to Android: one instance per channel either controls a foreground
 * ScanBroadcastService and forwards scan events as app broadcasts, or answers location permission
 * and SDK version queries. The "start" call validates and stores broadcastConfig, then starts the
 * service. "send" reads that config back to build each broadcast, and "stop" clears it, so "send"
 * works only between a start and the next stop while ScanBroadcastService.running is true. Start
 * and stop results are queued in startListeners and stopListeners instead of being answered in the
 * call. Permission requests keep their result in pendingPermissionResult or permissionRequest, so
 * only one request of each kind is outstanding.
 */
package app.scanner.broadcast

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Parcel
import android.provider.Settings
import com.weltetra.scannerapp.ScanBroadcastService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.regex.Pattern

/**
 * Handles method calls for one channel; the same class serves both channels, chosen by the
 * channelKind given at construction.
 */
internal class ScanBroadcastCallHandler(
    private val context: Context,
    private val channelKind: Int,
) : MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: Result) {
        // Channel 0 serves the broadcast commands, any other value the device info queries.
        when (channelKind) {
            0 -> handleBroadcast(call, result)
            else -> handleInfo(call, result)
        }
    }

    /**
     * Every exception thrown in this branch, including the named ones below, is caught and
     * reported as the single error code "broadcastOperationFailed"; the exception messages are not
     * passed to Flutter.
     */
    private fun handleBroadcast(call: MethodCall, result: Result) {
        try {
            when (call.method) {
                "start" -> {
                    // The notification permission is checked first, so a denied permission fails
                    // the call before the arguments are looked at.
                    if (!hasNotificationPermission(context)) {
                        throw IllegalArgumentException("notificationPermissionDenied")
                    }
                    val arguments = call.arguments as? Map<*, *>
                        ?: throw IllegalStateException("invalidBroadcastConfig")
                    // Missing or non-string values fall back to empty strings, so a missing action
                    // or textKey fails validation below instead of throwing a cast error.
                    val action = arguments["action"] as? String ?: ""
                    val textKey = arguments["textKey"] as? String ?: ""
                    val packageName = arguments["packageName"] as? String ?: ""
                    // Action and text key must not be blank, and the text key may not be one of
                    // reservedExtraKeys, so it cannot overwrite a fixed extra. An
                    // empty package name means no target package; otherwise it needs at least two
                    // dotted identifiers, e.g. "com.example".
                    val valid = action.isNotBlank() &&
                        textKey.isNotBlank() &&
                        textKey !in reservedExtraKeys &&
                        (packageName.isEmpty() ||
                            Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")
                                .matcher(packageName).matches())
                    // For example "scanner" fails for lacking a dot and "com.1app" fails because a
                    // segment starts with a digit; either case throws and ends as
                    // broadcastOperationFailed.
                    if (!valid) throw IllegalArgumentException("invalidBroadcastConfig")
                    // The config is stored before the service is started, and "send" builds every
                    // broadcast from it; "stop" resets it to an empty map.
                    broadcastConfig = mapOf(
                        "action" to action,
                        "textKey" to textKey,
                        "packageName" to packageName,
                    )
                    // Only the "reconnecting" flag is passed to the service, and it is true only
                    // when the argument is exactly Boolean true; null or any other value gives
                    // false.
                    val intent = Intent(context, ScanBroadcastService::class.java).putExtra(
                        "reconnecting",
                        arguments["reconnecting"] == true,
                    )
                    // The result is not answered here; it joins startListeners, possibly next to
                    // other start calls still waiting.
                    startListeners.add(result)
                    // Removing before posting keeps a single timeoutTask scheduled, always 8000 ms
                    // after the latest start, so a second start within that window pushes the
                    // deadline back.
                    handler.removeCallbacks(timeoutTask)
                    handler.postDelayed(timeoutTask, 8000L)
                    // If the service cannot be started, failPending is given "serviceStartFailed"
                    // and the service is stopped again; the exception is swallowed here, so the
                    // outer catch is not reached.
                    try { context.startForegroundService(intent) } catch (_: Exception) {
                        failPending("serviceStartFailed")
                        context.stopService(intent)
                    }
                }
                "stop" -> {
                    // Clearing the config first makes any "send" arriving during shutdown fail
                    // with serviceNotRunning.
                    broadcastConfig = emptyMap()
                    // Pending start calls are handed to failPending with "serviceStopped" before
                    // this stop result is queued.
                    failPending("serviceStopped")
                    stopListeners.add(result)
                    // stopService returns false when no matching service is running, and
                    // completeStop is then called at once instead of waiting for the service to
                    // end.
                    if (!context.stopService(Intent(context, ScanBroadcastService::class.java))) {
                        completeStop()
                    }
                }
                "needsNotificationPermission" ->
                    result.success(needsNotificationPermission(context))
                "requestNotificationPermission" -> {
                    val activity = activity
                    if (activity == null) {
                        result.error("activityUnavailable", null, null)
                        return
                    }
                    // When no prompt is needed for this activity, none is shown and the answer is
                    // the current hasNotificationPermission value.
                    if (!needsNotificationPermission(activity)) {
                        result.success(hasNotificationPermission(activity))
                        return
                    }
                    // A second call while a prompt is open fails instead of replacing the stored
                    // result.
                    if (pendingPermissionResult != null) {
                        result.error("permissionRequestInProgress", null, null)
                        return
                    }
                    // The result is kept for request code 8401 and is not answered in this call.
                    pendingPermissionResult = result
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        8401,
                    )
                }
                "openNotificationSettings" -> {
                    // FLAG_ACTIVITY_NEW_TASK lets the settings screen be started from a context
                    // that is not an Activity.
                    context.startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                    result.success(null)
                }
                "send" -> {
                    // Both checks are needed: the service flag alone does not show a config was
                    // stored, and an empty config would make the casts of action and packageName
                    // below throw.
                    if (!ScanBroadcastService.running || broadcastConfig.isEmpty()) {
                        throw IllegalStateException("serviceNotRunning")
                    }
                    val arguments = call.arguments as? Map<*, *>
                        ?: throw IllegalStateException("invalidScanEvent")
                    // The action, target package and text extra key all come from the config
                    // stored by "start".
                    val intent = Intent(broadcastConfig["action"] as String)
                    val packageName = broadcastConfig["packageName"] as String
                    if (packageName.isNotEmpty()) intent.setPackage(packageName)
                    // received_at and raw_bytes are required, and a missing or mistyped value
                    // makes the cast throw, ending as broadcastOperationFailed; text_bytes, text
                    // and symbology are added only when present with the right type.
                    intent.putExtra("protocol_version", 1)
                        .putExtra("received_at", (arguments["received_at"] as Number).toLong())
                        .putExtra("raw_bytes", arguments["raw_bytes"] as ByteArray)
                    (arguments["text_bytes"] as? ByteArray)?.let { intent.putExtra("text_bytes", it) }
                    (arguments["text"] as? String)
                        ?.let { intent.putExtra(broadcastConfig["textKey"] as String, it) }
                    (arguments["symbology"] as? String)?.let { intent.putExtra("symbology", it) }
                    // The intent is written into a scratch Parcel only to measure its serialized
                    // size, and the parcel is recycled in finally even if writing fails.
                    val probe = Parcel.obtain()
                    val size = try {
                        intent.writeToParcel(probe, 0)
                        probe.dataSize()
                    } finally {
                        probe.recycle()
                    }
                    // The limit is 131072 bytes (128 KiB); a larger payload fails the require,
                    // which throws IllegalArgumentException and is reported as
                    // broadcastOperationFailed before anything is sent.
                    require(size in 0..131072) {
                        "broadcastPayloadTooLarge"
                    }
                    context.sendBroadcast(intent)
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (_: Exception) {
            result.error("broadcastOperationFailed", null, null)
        }
    }

    /**
     * Unlike handleBroadcast, this branch has no catch, so an exception here is not turned into a
     * channel error by this method.
     */
    private fun handleInfo(call: MethodCall, result: Result) {
        when (call.method) {
            "androidLocationPermission" -> result.success(
                when {
                    // Fine location is checked first, so with both granted the answer is
                    // "precise", and with only coarse granted it is "approximate".
                    context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED -> "precise"
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED -> "approximate"
                    else -> "denied"
                },
            )

            "requestLocationPermission" -> {
                val activity = activity
                if (activity == null) {
                    result.error("activityUnavailable", null, null)
                    return
                }
                // Where the permission is already granted, it is answered without prompting.
                if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    result.success(true)
                    return
                }
                // Only one request may be outstanding; it waits in permissionRequest for request
                // code 8402.
                if (permissionRequest != null) {
                    result.error("permissionRequestInProgress", null, null)
                    return
                }
                // The result is stored together with the activity the prompt was shown on.
                permissionRequest = PermissionRequestState(result, activity)
                activity.requestPermissions(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    8402,
                )
            }

            "androidSdkInt" -> result.success(Build.VERSION.SDK_INT)
            else -> result.notImplemented()
        }
    }
}
