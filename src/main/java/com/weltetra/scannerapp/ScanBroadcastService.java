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

import java.util.ArrayList;
import java.util.Map;

public final class ScanBroadcastService extends Service {
    public static boolean running;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        running = false;
        stopForeground(1);
        // Whether listeners were attached is read before they are replaced, because the
        // serviceFailed check below depends on it. stopForeground(1) also removes the
        // notification.
        boolean isEmpty = ((Map) BroadcastState.broadcastConfig).isEmpty();
        BroadcastState.broadcastConfig = MapsKt.emptyMap();
        BroadcastState.failPending("serviceStopped");
        // 리스너가 남아 있지 않은 종료에는 serviceFailed를 보내지 않는다.
        if (!isEmpty) {
            MethodChannel channelWrapper = BroadcastState.channel;
            if (channelWrapper != null) {
                channelWrapper.invokeMethod("serviceFailed", null, null);
            }
        }
        BroadcastState.completeStop();
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int startId) {
        // The "stop" action comes from the notification button built below. Listeners are cleared
        // first, so the onDestroy that follows finds none and sends no serviceFailed.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "stop")) {
            BroadcastState.broadcastConfig = MapsKt.emptyMap();
            MethodChannel channelWrapper = BroadcastState.channel;
            if (channelWrapper != null) {
                channelWrapper.invokeMethod("stoppedByUser", null, null);
            }
            stopSelf();
            // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
            return 2;
        }
        // A null intent gives nothing to start from, so the service stops.
        if (intent == null) {
            stopSelf();
            return 2;
        }
        try {
            ((NotificationManager) getSystemService(NotificationManager.class)).createNotificationChannel(new NotificationChannel("scan_broadcast", getString(2131427330), 2));
            // SINGLE_TOP brings back a MainActivity already on top instead of stacking another.
            // Both PendingIntents are immutable and update any existing one with the same request
            // code.
            Intent setFlags = new Intent(this, MainActivity.class).addFlags(536870912);
            PendingIntent activity = PendingIntent.getActivity(this, 0, setFlags, 67108864 | 134217728);
            PendingIntent service = PendingIntent.getService(this, 1, new Intent(this, ScanBroadcastService.class).setAction("stop"), 67108864 | 134217728);
            // The content text depends on the "reconnecting" extra.
            Notification build = new Notification.Builder(this, "scan_broadcast").setSmallIcon(R.drawable.ic_stat_scan_broadcast).setContentTitle(getString(2131427330)).setContentText((String) (intent.getBooleanExtra("reconnecting", false) ? getString(2131427331) : getString(2131427332))).setContentIntent(activity).setOngoing(true).setOnlyAlertOnce(true).addAction(new Notification.Action.Builder((Icon) null, getString(2131427333), service).build()).build();
            Intrinsics.checkNotNullExpressionValue(build, "build(...)");
            if (Build.VERSION.SDK_INT >= 29) /* Q */ {
                SurfaceHelpers.startForegroundNotification(this, build);
            } else {
                startForeground(8402, build);
            }
            running = true;
            // Once the service is in the foreground, the start timeout is cancelled and every
            // waiting result is completed with null. The shared list is emptied before any
            // callback runs.
            BroadcastState.handler.removeCallbacks(BroadcastState.timeoutTask);
            ArrayList arrayList = BroadcastState.startListeners;
            Iterable listSnapshot = CollectionsKt.toList(arrayList);
            arrayList.clear();
            for (MethodChannel.Result resultCallback : (Iterable<MethodChannel.Result>) listSnapshot) {
                resultCallback.success(null);
            }
            return 2;
        } catch (Exception e) {
            // 포그라운드 시작에 실패하면 상태를 알리고 서비스를 종료한다.
            BroadcastState.failPending("serviceStartFailed");
            stopSelf();
            return 2;
        }
    }

    /**
     * Swiping the task away runs the same cleanup as a real finish of MainActivity, then stops the
     * service.
     */
    @Override
    public final void onTaskRemoved(Intent intent) {
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        BroadcastState.cleanup(applicationContext);
        stopSelf();
    }
}
