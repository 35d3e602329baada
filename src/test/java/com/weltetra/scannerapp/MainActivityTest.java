/*
 * Drives MainActivity from the Dart side. Each call goes through the Flutter engine's Dart
 * messenger on a named channel, and its answer lands in a Reply, which stays empty until native
 * code answers. A broadcast start is answered only once ScanBroadcastService is in the foreground.
 * Robolectric does not run started services by itself, so tests call runService after start. Calls
 * that native code sends back to Dart on the broadcast channel are recorded in heard, and the
 * static BroadcastState is shared across tests and reset in tearDown.
 */
package com.weltetra.scannerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static example.DartSideExample.answerPermissionRequest;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import app.scanner.broadcast.BroadcastState;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/** The app shell as Dart sees it: MainActivity's channels, ScanBroadcastService and the permissions. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String NOTIFY = "android.permission.POST_NOTIFICATIONS";
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * Valid broadcast settings used by most tests: an action, the extra key for the text, and a
     * dotted target package.
     */
    private static final Map<String, Object> CONFIG =
            Map.of("action", "com.example.SCAN", "textKey", "text", "packageName", "com.example.target");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Method names that native code sent to Dart on the broadcast channel, in order.
     */
    private final List<String> heard = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private ServiceController<ScanBroadcastService> service;
    private BinaryMessenger dart;

    /** The reply Dart receives: null while none came, else "success VALUE", "error CODE" or "notImplemented". */
    private static final class Reply implements MethodChannel.Result {
        /**
         * Each answer overwrites it, so it holds the last one; null means the call is still
         * pending.
         */
        String value;

        public void success(Object o) { value = "success " + o; }

        public void error(String code, String message, Object details) { value = "error " + code; }

        public void notImplemented() { value = "notImplemented"; }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterEngine().getDartExecutor().getDartMessenger();
        // Dart's handler on the broadcast channel only records the method and leaves the call
        // unanswered.
        dartChannel("weltetra/scan_broadcast").setMethodCallHandler((call, result) -> heard.add(call.method));
        // Notification permission is held by default so start passes its permission check; tests
        // that need it missing deny it themselves.
        shadowOf(app).grantPermissions(NOTIFY);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        // Skipped when a test has already destroyed the activity. finish is called first so the
        // activity is finishing when destroyed, the case that
        // finishingCleansUpButRecreatingKeepsBroadcast shows leads to cleanup.
        if (!controller.get().isDestroyed()) {
            controller.get().finish();
            controller.pause().stop().destroy();
        }
        // stopListeners is static and outlives the test, so it is emptied for the next one.
        BroadcastState.stopListeners.clear();
    }

    private MethodChannel dartChannel(String name) {
        return new MethodChannel(dart, name);
    }

    private Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The reply may come later, when a service starts or stops, so the caller gets the Reply
        // to check afterwards.
        dartChannel(channel).invokeMethod(method, arguments, reply);
        return reply;
    }

    private Reply broadcast(String method, Object arguments) {
        return call("weltetra/scan_broadcast", method, arguments);
    }

    /** Runs the service the last start asked for, as the system would. */
    private void runService() {
        // Builds the service from the intent the last start passed to startService and delivers it
        // as start ID 1 with no flags.
        service = Robolectric.buildService(ScanBroadcastService.class, shadowOf(app).peekNextStartedService())
                .create().startCommand(0, 1);
    }

    @Test
    public void startRunsServiceInForegroundWithStopAction() {
        // An empty packageName is accepted here, unlike the dotless one refused below.
        Reply start = broadcast("start", Map.of("action", "a.SCAN", "textKey", "t", "packageName", "", "reconnecting", true));
        // Start stays unanswered until the service has run and gone to the foreground.
        assertNull(start.value);
        runService();
        assertEquals("success null", start.value);
        assertTrue(ScanBroadcastService.running);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification channel name and the notification texts come from string resources; the
        // expected texts are pinned here.
        assertEquals("Scan broadcast", app.getString(2131427330));
        assertEquals(app.getString(2131427330), nm.getNotificationChannel("scan_broadcast").getName().toString());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("scan_broadcast", n.getChannelId());
        assertEquals("Scan broadcast", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(2131427331), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(2131427333), n.actions[0].title.toString());
        // The stop action's PendingIntent targets the service itself with action stop, so pressing
        // it becomes another start command.
        Intent stop = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals("stop", stop.getAction());
        assertEquals(ScanBroadcastService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void notificationStopActionTellsDartStoppedByUser() {
        broadcast("start", CONFIG);
        runService();
        Intent stop = shadowOf(shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
        // Delivered as the second start command, as the notification's action would be.
        service.withIntent(stop).startCommand(0, 2);
        assertEquals(List.of("stoppedByUser"), heard);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
        // Destroying the service after a user stop adds no serviceFailed call.
        assertEquals(List.of("stoppedByUser"), heard);
    }

    @Test
    public void sendBroadcastsScanWithConfiguredKeysAndPackage() {
        broadcast("start", CONFIG);
        runService();
        Reply send = broadcast("send", Map.of("received_at", 7L, "raw_bytes", new byte[] {1, 2},
                "text_bytes", new byte[] {3}, "text", "hi", "symbology", "qr"));
        assertEquals("success null", send.value);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals("com.example.SCAN", scan.getAction());
        assertEquals("com.example.target", scan.getPackage());
        // protocol_version is added by native code; it is not among the values sent from Dart.
        assertEquals(1, scan.getIntExtra("protocol_version", 0));
        assertEquals(7L, scan.getLongExtra("received_at", 0));
        assertEquals(2, scan.getByteArrayExtra("raw_bytes").length);
        assertEquals(1, scan.getByteArrayExtra("text_bytes").length);
        assertEquals("hi", scan.getStringExtra("text"));
        assertEquals("qr", scan.getStringExtra("symbology"));
    }

    @Test
    public void stopAnswersOnceServiceIsDestroyedAndUnexpectedEndTellsDart() {
        broadcast("start", CONFIG);
        runService();
        Reply stop = broadcast("stop", null);
        // A stop is answered only once the service is destroyed, not when stopService is called.
        assertNull(stop.value);
        assertEquals(ScanBroadcastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals("success null", stop.value);
        // A requested stop tells Dart nothing.
        assertTrue(heard.isEmpty());
        broadcast("start", CONFIG);
        runService();
        // Destroyed without a stop request, the service reports serviceFailed to Dart.
        service.destroy();
        service = null;
        assertEquals(List.of("serviceFailed"), heard);
    }

    @Test
    public void startRefusesInvalidConfigAndMissingPermission() {
        // Refused: an empty text key, a text key equal to the raw_bytes extra name, and a package
        // name without a dot.
        for (Map<String, Object> bad : List.<Map<String, Object>>of(
                Map.of("action", "a.SCAN", "textKey", "", "packageName", ""),
                Map.of("action", "a.SCAN", "textKey", "raw_bytes", "packageName", ""),
                Map.of("action", "a.SCAN", "textKey", "text", "packageName", "nodots"))) {
            assertEquals("error broadcastOperationFailed", broadcast("start", bad).value);
        }
        shadowOf(app).denyPermissions(NOTIFY);
        assertEquals("error broadcastOperationFailed", broadcast("start", CONFIG).value);
        // A refused start leaves no started service and no stored config behind.
        assertNull(shadowOf(app).peekNextStartedService());
        assertTrue(BroadcastState.broadcastConfig.isEmpty());
    }

    @Test
    public void sendRefusesWithoutServiceAndPayloadOver128KiB() {
        // 120 KiB (122880 bytes) of raw bytes is within the limit; it is refused the first time
        // only because no service is running yet.
        Map<String, Object> scan = Map.of("received_at", 1L, "raw_bytes", new byte[120 * 1024]);
        assertEquals("error broadcastOperationFailed", broadcast("send", scan).value);
        broadcast("start", CONFIG);
        runService();
        assertEquals("success null", broadcast("send", scan).value);
        int sent = shadowOf(app).getBroadcastIntents().size();
        assertEquals("error broadcastOperationFailed",
                broadcast("send", Map.of("received_at", 1L, "raw_bytes", new byte[128 * 1024])).value);
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void startFailsWhenServiceIsNotInForegroundAfter8s() {
        Reply start = broadcast("start", CONFIG);
        // There is no runService here, so the service never reaches the foreground. The start
        // timeout is 8000 ms of main-looper time: at 7999 ms start is still pending, and one more
        // millisecond fails it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7999));
        assertNull(start.value);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("error serviceStartFailed", start.value);
    }

    @Test
    public void notificationPermissionIsRequestedOnceAndAnsweredByCode8401() {
        shadowOf(app).denyPermissions(NOTIFY);
        // Reports true when notification permission is missing.
        assertEquals("success true", broadcast("needsNotificationPermission", null).value);
        Reply request = broadcast("requestNotificationPermission", null);
        PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(8401, asked.requestCode);
        assertEquals(List.of(NOTIFY), List.of(asked.requestedPermissions));
        // A second request while the first waits is refused, and the first stays pending.
        assertEquals("error permissionRequestInProgress", broadcast("requestNotificationPermission", null).value);
        assertNull(request.value);
        answerPermissionRequest(controller.get(), true);
        assertEquals("success true", request.value);
        // The pending result is cleared once answered, so a later request can be made.
        assertNull(BroadcastState.pendingPermissionResult);
    }

    @Test
    public void openNotificationSettingsStartsAppNotificationSettings() {
        assertEquals("success null", broadcast("openNotificationSettings", null).value);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void deviceInfoReportsSdkAndLocationPermission() {
        // Reports the runtime's SDK level as is, 35 in this test environment.
        assertEquals("success 35", call("weltetra/device_info", "androidSdkInt", null).value);
        assertEquals("success denied", call("weltetra/device_info", "androidLocationPermission", null).value);
        shadowOf(app).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        // Coarse alone is approximate; with fine also granted, the answer is precise.
        assertEquals("success approximate", call("weltetra/device_info", "androidLocationPermission", null).value);
        shadowOf(app).grantPermissions(FINE);
        assertEquals("success precise", call("weltetra/device_info", "androidLocationPermission", null).value);
    }

    @Test
    public void locationPermissionIsRequestedOnceAndAnsweredByCode8402() {
        Reply denied = call("weltetra/device_info", "requestLocationPermission", null);
        assertEquals(8402, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        assertEquals("error permissionRequestInProgress", call("weltetra/device_info", "requestLocationPermission", null).value);
        answerPermissionRequest(controller.get(), false);
        // A denied request answers with permissionDenied, after which a new request can be made.
        assertEquals("error permissionDenied", denied.value);
        Reply granted = call("weltetra/device_info", "requestLocationPermission", null);
        answerPermissionRequest(controller.get(), true);
        assertEquals("success true", granted.value);
        assertNull(BroadcastState.permissionRequest);
        // With no request pending, this one answers true without a permission answer being
        // delivered.
        assertEquals("success true", call("weltetra/device_info", "requestLocationPermission", null).value);
    }

    @Test
    public void permissionRequestsFailWithoutActivity() {
        shadowOf(app).denyPermissions(NOTIFY);
        // Destroys the activity without finish; tearDown then skips its own destroy.
        controller.pause().stop().destroy();
        // Both permission requests need the activity and fail at once without it.
        assertEquals("error activityUnavailable", broadcast("requestNotificationPermission", null).value);
        assertEquals("error activityUnavailable", call("weltetra/device_info", "requestLocationPermission", null).value);
    }

    @Test
    public void backStaysWithBaseClassAtSdk35() {
        // Dart says it does not handle back. At SDK 35 no back callback is registered, so back
        // reaches the base class, which finishes the activity.
        call("flutter/platform", "SystemNavigator.setFrameworkHandlesBack", false);
        assertFalse(controller.get().backCallbackRegistered);
        assertNull(controller.get().backCallback);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void finishingCleansUpButRecreatingKeepsBroadcast() {
        Reply start = broadcast("start", CONFIG);
        // A recreate keeps the pending start and the broadcast state.
        controller.recreate();
        assertNull(start.value);
        controller.get().finish();
        controller.pause().stop().destroy();
        // Finishing the activity answers the pending start with serviceStopped, drops the channel
        // and config, and stops the service.
        assertEquals("error serviceStopped", start.value);
        assertNull(BroadcastState.channel);
        assertTrue(BroadcastState.broadcastConfig.isEmpty());
        assertEquals(ScanBroadcastService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
