package com.weltetra.scannerapp;

import app.scanner.broadcast.BroadcastState;
import app.scanner.broadcast.PermissionRequestState;
import app.scanner.broadcast.ScanBroadcastCallHandler;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;
import android.window.SystemOnBackInvokedCallbacks;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {
    public boolean backCallbackRegistered;
    public OnBackInvokedCallback backCallback;

    /**
     * On API 36+, false registers a callback that moves the task to the back, and true hands back
     * handling to the base class again. Repeating the same value adds nothing.
     */
    @Override
    public final void setFrameworkHandlesBack(boolean z) {
        int i = Build.VERSION.SDK_INT;
        if (i < 36) {
            // Below API 36 back handling always stays with the base class.
            super.setFrameworkHandlesBack(true);
            return;
        }
        if (z) {
            super.setFrameworkHandlesBack(true);
            if (this.backCallbackRegistered) {
                // The callback is kept after it is unregistered, so a later false registers the
                // same instance again.
                OnBackInvokedCallback onBackInvokedCallback = this.backCallback;
                if (onBackInvokedCallback != null) {
                    OnBackInvokedDispatcher onBackInvokedDispatcher = getOnBackInvokedDispatcher();
                    Intrinsics.checkNotNullExpressionValue(onBackInvokedDispatcher, "getOnBackInvokedDispatcher(...)");
                    onBackInvokedDispatcher.unregisterOnBackInvokedCallback(onBackInvokedCallback);
                }
                this.backCallbackRegistered = false;
                return;
            }
            return;
        }
        // It is already registered, and registering again would add a second callback to the
        // dispatcher.
        if (this.backCallbackRegistered) {
            return;
        }
        OnBackInvokedCallback onBackInvokedCallback2 = this.backCallback;
        if (onBackInvokedCallback2 == null) {
            onBackInvokedCallback2 = SystemOnBackInvokedCallbacks.moveTaskToBackCallback(this);
        }
        if (onBackInvokedCallback2 == null) {
            // No system callback available: leave back handling to the base class.
            super.setFrameworkHandlesBack(true);
            return;
        }
        this.backCallback = onBackInvokedCallback2;
        // The base flag is cleared only once a callback exists, so back is never left unhandled.
        super.setFrameworkHandlesBack(false);
        OnBackInvokedDispatcher onBackInvokedDispatcher2 = getOnBackInvokedDispatcher();
        onBackInvokedDispatcher2.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback2);
        this.backCallbackRegistered = true;
    }

    /** Attaches the app's own channels after the generated plug-ins. */
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        Context applicationContext = getApplicationContext();
        MethodChannel broadcastChannel = new MethodChannel(flutterEngine.getDartExecutor(), "weltetra/scan_broadcast");
        broadcastChannel.setMethodCallHandler(new ScanBroadcastCallHandler(applicationContext, 0));
        BroadcastState.channel = broadcastChannel;
        new MethodChannel(flutterEngine.getDartExecutor(), "weltetra/device_info")
                .setMethodCallHandler(new ScanBroadcastCallHandler(applicationContext, 1));
    }

    @Override
    public final void onDestroy() {
        // The static reference is cleared only if it still points here, so another instance that
        // resumed later is not dropped.
        if (BroadcastState.activity == this) {
            BroadcastState.activity = null;
        }
        // This is read before super.onDestroy(). Shared state is cleaned up only on a real finish,
        // not when a configuration change recreates the activity.
        boolean z = isFinishing() && !isChangingConfigurations();
        super.onDestroy();
        if (z) {
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            BroadcastState.cleanup(applicationContext);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(i, permissions, grantResults);
        PermissionRequestState permissionRequestState = BroadcastState.permissionRequest;
        if (permissionRequestState != null && i == 8402) {
            MethodChannel.Result resultCallback = permissionRequestState.callback;
            if (resultCallback != null) {
                // This reads the current grant state instead of grantResults, which can be empty
                // when the request is cancelled. 0 is PERMISSION_GRANTED.
                int checkSelfPermission = permissionRequestState.context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
                if (checkSelfPermission == 0) {
                    permissionRequestState.onPermissionGranted();
                } else {
                    permissionRequestState.complete(null, "permissionDenied");
                }
            }
        }
        if (i == 8401) {
            MethodChannel.Result resultCallback2 = BroadcastState.pendingPermissionResult;
            if (resultCallback2 != null) {
                MainActivity activityVar = BroadcastState.activity;
                resultCallback2.success(Boolean.valueOf(activityVar != null && BroadcastState.hasNotificationPermission(activityVar)));
            }
            // This is cleared even when no callback was waiting, so each pending callback is
            // completed at most once.
            BroadcastState.pendingPermissionResult = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This makes the instance the one that BroadcastState checks for liveness.
        BroadcastState.activity = this;
    }
}
