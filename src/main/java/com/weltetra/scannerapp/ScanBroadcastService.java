/*
 * Runs the scan broadcast as a foreground service with an ongoing notification that opens
 * MainActivity and offers a stop action, and reports its lifecycle through BroadcastState. A
 * successful start cancels BroadcastState's timeout task and completes every waiting start result
 * with success; a failed start fails pending calls with serviceStartFailed. The stop action clears
 * the broadcast configuration and tells Dart stoppedByUser before stopping. onDestroy fails
 * pending calls, sends serviceFailed only if a configuration was still set, then completes the
 * stop. Removing the task runs the shared cleanup and stops the service.
 */
package com.weltetra.scannerapp;

import app.platform.bridge.SurfaceHelpers;
import app.scanner.broadcast.BroadcastState;

import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;

import java.util.List;

public final class ScanBroadcastService extends Service {
    /**
     * Set only after the foreground notification is shown and cleared in onDestroy; static so
     * other code can read it without binding.
     */
    public static boolean running;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public final void onDestroy() {
        running = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
        // Whether listeners were attached is read before they are replaced, because the
        // serviceFailed check below depends on it. STOP_FOREGROUND_REMOVE also removes the
        // notification.
        boolean noListeners = BroadcastState.broadcastConfig.isEmpty();
        BroadcastState.broadcastConfig = MapsKt.emptyMap();
        // Outstanding calls are failed with serviceStopped before Dart is told anything else.
        BroadcastState.failPending("serviceStopped");
        // 리스너가 남아 있지 않은 종료에는 serviceFailed를 보내지 않는다.
        if (!noListeners) {
            MethodChannel channel = BroadcastState.channel;
            if (channel != null) {
                channel.invokeMethod("serviceFailed", null, null);
            }
        }
        BroadcastState.completeStop();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing the configuration before stopSelf makes the following onDestroy see an empty
        // map, so a user stop sends stoppedByUser but not serviceFailed.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "stop")) {
            BroadcastState.broadcastConfig = MapsKt.emptyMap();
            MethodChannel channel = BroadcastState.channel;
            if (channel != null) {
                channel.invokeMethod("stoppedByUser", null, null);
            }
            stopSelf();
            // Not sticky, so the system does not recreate the service after killing it.
            return START_NOT_STICKY;
        }
        // Without an intent there is no reconnecting extra to read, so the service stops instead
        // of entering the foreground.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("scan_broadcast", getString(R.string.scan_broadcast_channel_name), NotificationManager.IMPORTANCE_LOW));
            Intent launchIntent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request codes 0 and 1 keep the content and stop PendingIntents distinct; the stop
            // intent comes back here with the stop action.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent stopIntent = PendingIntent.getService(this, 1, new Intent(this, ScanBroadcastService.class).setAction("stop"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // A start intent with reconnecting set to true shows the reconnecting text;
            // setOnlyAlertOnce keeps later updates from alerting again.
            Notification notification = new Notification.Builder(this, "scan_broadcast").setSmallIcon(R.drawable.ic_stat_scan_broadcast).setContentTitle(getString(R.string.scan_broadcast_channel_name)).setContentText(intent.getBooleanExtra("reconnecting", false) ? getString(R.string.scan_broadcast_text_reconnecting) : getString(R.string.scan_broadcast_text_running)).setContentIntent(contentIntent).setOngoing(true).setOnlyAlertOnce(true).addAction(new Notification.Action.Builder((Icon) null, getString(R.string.scan_broadcast_stop), stopIntent).build()).build();
            Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SurfaceHelpers.startForegroundNotification(this, notification);
            } else {
                startForeground(8402, notification);
            }
            running = true;
            BroadcastState.handler.removeCallbacks(BroadcastState.timeoutTask);
            // Listeners are copied and the list cleared before any is called, so each waiting
            // result is answered once even if a callback adds a new one.
            List<MethodChannel.Result> listSnapshot = CollectionsKt.toList(BroadcastState.startListeners);
            BroadcastState.startListeners.clear();
            for (MethodChannel.Result resultCallback : listSnapshot) {
                resultCallback.success(null);
            }
            return START_NOT_STICKY;
        } catch (Exception e) {
            // 포그라운드 시작에 실패하면 상태를 알리고 서비스를 종료한다.
            BroadcastState.failPending("serviceStartFailed");
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Called when the user removes the app's task.
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        BroadcastState.cleanup(applicationContext);
        stopSelf();
    }
}
