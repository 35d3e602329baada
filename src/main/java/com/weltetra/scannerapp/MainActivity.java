/*
 * Hosts the Flutter engine and links it to the scan-broadcast code through shared static state in
 * BroadcastState. configureFlutterEngine opens two method channels served by
 * ScanBroadcastCallHandler and publishes the broadcast channel. onResume publishes this activity,
 * and onDestroy withdraws it, running shared cleanup only when the activity is finishing for good.
 * Permission results for request codes 8402 and 8401 are answered to the pending Dart results held
 * in BroadcastState. On API 36 and above, when the framework does not handle back, a system
 * move-task-to-back callback is registered instead.
 */
package com.weltetra.scannerapp;

import app.scanner.broadcast.BroadcastState;
import app.scanner.broadcast.PermissionRequestState;
import app.scanner.broadcast.ScanBroadcastCallHandler;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;
import android.window.SystemOnBackInvokedCallbacks;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {
    /**
     * True only while backCallback is registered with the dispatcher, so repeated calls neither
     * register it twice nor unregister a callback that was never added.
     */
    public boolean backCallbackRegistered;
    /**
     * Kept after unregistering so the same callback object is reused on the next registration.
     */
    public OnBackInvokedCallback backCallback;

    @Override
    public final void setFrameworkHandlesBack(boolean frameworkHandlesBack) {
        if (Build.VERSION.SDK_INT < 36) {
            // Below API 36 back handling always stays with the base class.
            super.setFrameworkHandlesBack(true);
            return;
        }
        if (frameworkHandlesBack) {
            super.setFrameworkHandlesBack(true);
            // Unregisters the callback and clears the flag; when nothing was registered, only the
            // base class is updated.
            if (this.backCallbackRegistered) {
                OnBackInvokedCallback callback = this.backCallback;
                if (callback != null) {
                    OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
                    Intrinsics.checkNotNullExpressionValue(dispatcher, "getOnBackInvokedDispatcher(...)");
                    dispatcher.unregisterOnBackInvokedCallback(callback);
                }
                this.backCallbackRegistered = false;
                return;
            }
            return;
        }
        // Already registered, so another call with false changes nothing.
        if (this.backCallbackRegistered) {
            return;
        }
        OnBackInvokedCallback callback = this.backCallback;
        if (callback == null) {
            callback = SystemOnBackInvokedCallbacks.moveTaskToBackCallback(this);
        }
        if (callback == null) {
            // No system callback available: leave back handling to the base class.
            super.setFrameworkHandlesBack(true);
            return;
        }
        this.backCallback = callback;
        // The base class is told first, then the callback is registered at default priority and
        // the flag is set, so the three stay in step.
        super.setFrameworkHandlesBack(false);
        getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
        this.backCallbackRegistered = true;
    }

    /** Attaches the app's own channels after the generated plug-ins. */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        Context applicationContext = getApplicationContext();
        // Stored in BroadcastState.channel so ScanBroadcastService can call Dart methods such as
        // stoppedByUser and serviceFailed on it.
        MethodChannel broadcastChannel = new MethodChannel(flutterEngine.getDartExecutor(), "weltetra/scan_broadcast");
        // Both channels use the same handler type, told apart by the second argument: 0 here and 1
        // for the device-info channel.
        broadcastChannel.setMethodCallHandler(new ScanBroadcastCallHandler(applicationContext, 0));
        BroadcastState.channel = broadcastChannel;
        new MethodChannel(flutterEngine.getDartExecutor(), "weltetra/device_info")
                .setMethodCallHandler(new ScanBroadcastCallHandler(applicationContext, 1));
    }

    @Override
    public final void onDestroy() {
        // Cleared only when this instance is the registered one, so another instance that
        // registered itself in onResume keeps its entry.
        if (BroadcastState.activity == this) {
            BroadcastState.activity = null;
        }
        // Read before super.onDestroy; a configuration change such as rotation sets
        // isChangingConfigurations, so cleanup is skipped then.
        boolean finishingForGood = isFinishing() && !isChangingConfigurations();
        super.onDestroy();
        if (finishingForGood) {
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            BroadcastState.cleanup(applicationContext);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequestState permissionRequestState = BroadcastState.permissionRequest;
        // For 8402 with a waiting Dart callback, granted fine location calls onPermissionGranted,
        // otherwise the request ends with permissionDenied.
        if (permissionRequestState != null && requestCode == 8402) {
            MethodChannel.Result resultCallback = permissionRequestState.callback;
            if (resultCallback != null) {
                // This reads the current grant state instead of grantResults, which can be empty
                // when the request is cancelled.
                if (permissionRequestState.context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    permissionRequestState.onPermissionGranted();
                } else {
                    permissionRequestState.complete(null, "permissionDenied");
                }
            }
        }
        // For 8401 the waiting result gets true only if an activity is registered and notification
        // permission is held; the field is then cleared so it is answered at most once.
        if (requestCode == 8401) {
            MethodChannel.Result resultCallback = BroadcastState.pendingPermissionResult;
            if (resultCallback != null) {
                MainActivity activity = BroadcastState.activity;
                resultCallback.success(Boolean.valueOf(activity != null && BroadcastState.hasNotificationPermission(activity)));
            }
            BroadcastState.pendingPermissionResult = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registers this instance as the current activity, which the 8401 branch reads.
        BroadcastState.activity = this;
    }
}
