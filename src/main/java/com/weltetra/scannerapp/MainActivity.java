package com.weltetra.scannerapp;

import bridge.PermissionRequestState;

import compat.BackCallbacks;

import kotlin.jvm.internal.Intrinsics;

import callback.ResultCallback;

import android.content.Context;
import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;
import android.window.SystemOnBackInvokedCallbacks;

import broadcast.BroadcastState;

import base.BaseActivity;

public final class MainActivity extends BaseActivity {
    public boolean backCallbackRegistered;
    public OnBackInvokedCallback backCallback;

    /**
     * On API 36+, false registers a callback that moves the task to the back, and true hands back
     * handling to the base class again. Repeating the same value adds nothing.
     */
    @Override
    public final void setBackHandled(boolean z) {
        int i = Build.VERSION.SDK_INT;
        if (i < 36) {
            // Below API 36 back handling always stays with the base class.
            super.setBackHandled(true);
            return;
        }
        if (z) {
            super.setBackHandled(true);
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
            super.setBackHandled(true);
            return;
        }
        this.backCallback = onBackInvokedCallback2;
        // The base flag is cleared only once a callback exists, so back is never left unhandled.
        super.setBackHandled(false);
        OnBackInvokedDispatcher onBackInvokedDispatcher2 = getOnBackInvokedDispatcher();
        BackCallbacks.registerBackCallback(onBackInvokedDispatcher2, onBackInvokedCallback2);
        this.backCallbackRegistered = true;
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
            ResultCallback resultCallback = (ResultCallback) permissionRequestState.callback;
            if (resultCallback != null) {
                // This reads the current grant state instead of grantResults, which can be empty
                // when the request is cancelled. 0 is PERMISSION_GRANTED.
                int checkSelfPermission = ((Context) permissionRequestState.context).checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
                if (checkSelfPermission == 0) {
                    permissionRequestState.onPermissionGranted();
                } else {
                    PermissionRequestState.complete(permissionRequestState, null, "permissionDenied", 1);
                }
            }
        }
        if (i == 8401) {
            ResultCallback resultCallback2 = BroadcastState.pendingCallback;
            if (resultCallback2 != null) {
                MainActivity activityVar = BroadcastState.activity;
                resultCallback2.complete(Boolean.valueOf(activityVar != null && BroadcastState.isActivityLive(activityVar)));
            }
            // This is cleared even when no callback was waiting, so each pending callback is
            // completed at most once.
            BroadcastState.pendingCallback = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This makes the instance the one that BroadcastState checks for liveness.
        BroadcastState.activity = this;
    }
}
