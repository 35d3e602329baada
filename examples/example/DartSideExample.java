package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import com.weltetra.scannerapp.MainActivity;
import com.weltetra.scannerapp.ScanBroadcastService;
import device.ScannerDevice;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The example: plays the Dart side of the app. It starts MainActivity as Android does, then runs a
 * script (file named by -Dscript, default examples/demo.txt) of lines:
 * <pre>
 *   call &lt;channel&gt; &lt;method&gt; [JSON arguments]   e.g. call weltetra/scanner_bridge scanDevices {"transportType":"bleGatt"}
 *   listen &lt;event channel&gt;                     e.g. listen weltetra/scanner_bridge/scanEvents
 *   device appear ble|spp [address] [name]     the scanner stand-in (an SPP address starts DC:0D)
 *   device scan &lt;text&gt; | device battery &lt;n&gt; | device drop
 *   android allow | android deny              how the user answers permission dialogs from here on (default allow)
 *   android revoke &lt;permission&gt;              e.g. android revoke ACCESS_FINE_LOCATION
 *   android stop                               taps Stop on the scan-broadcast notification
 *   idle &lt;ms&gt;
 * </pre>
 * Blank lines and lines starting with # are skipped. A JSON string "hex:0a1b..." is passed as a
 * byte[] (Dart's Uint8List), e.g. the raw_bytes of the scan_broadcast "send" call.
 * It prints each reply ({@code <method> -> success <value>}, {@code -> error <code> <message>},
 * {@code -> notImplemented}), each event ({@code <channel> <- <value>}) and each call the app makes
 * toward Dart ({@code <channel> <= <method> <arguments>}), the service's foreground notification
 * ({@code notification <title> | <text> | <action titles>}) and each broadcast the app sends
 * ({@code broadcast <action> package=<package or none> <extras>}). The static helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
    private static boolean echo;
    private static DartExecutor dart;
    private static ServiceController<ScanBroadcastService> service;
    private static int handledStarts;
    private static ScannerDevice device;
    private static MainActivity activity;
    private static boolean allow;
    private static Notification shownNotification;
    private static int shownBroadcasts;

    /** A reply as Dart receives it. */
    public static final class Reply implements MethodChannel.Result {
        public volatile String kind;
        public Object value;
        public String code;
        public String message;

        @Override public void success(Object result) { value = result; kind = "success"; }

        @Override public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode; message = errorMessage; kind = "error";
        }

        @Override public void notImplemented() { kind = "notImplemented"; }

        @Override public String toString() {
            return "success".equals(kind) ? "success " + show(value) : "error".equals(kind) ? "error " + code + " " + message : kind;
        }
    }

    @Test
    public void runScript() throws Exception {
        echo = true;
        startApp();
        dartCalls("weltetra/scan_broadcast");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "examples/demo.txt")))) {
            String[] w = line.trim().split("\\s+", 4);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                switch (w[0]) {
                    case "call":
                        Reply r = call(w[1], w[2], w.length > 3 ? json(w[3]) : null);
                        System.out.println(w[2] + " -> " + (r == null ? "no reply within 10 s" : r));
                        break;
                    case "listen": listen(w[1]); break;
                    case "idle": idle(Long.parseLong(w[1])); break;
                    case "device": deviceLine(w); break;
                    case "android": androidLine(w); break;
                    default: System.out.println("unknown line");
                }
            } catch (RuntimeException e) {
                System.out.println("bad line: " + e);
            }
        }
    }

    private static void deviceLine(String[] w) {
        String rest = w.length > 2 ? (w[2] + (w.length > 3 ? " " + w[3] : "")) : "";
        if (w[1].equals("appear")) {
            String[] a = rest.split("\\s+", 3);
            boolean spp = a[0].equals("spp");
            device(a.length > 1 ? a[1] : spp ? "DC:0D:30:00:00:01" : "C0:4E:30:00:00:01", a.length > 2 ? a[2] : "Scanner");
            if (spp) device.appearOverSpp(); else device.appearOverBle();
        } else if (w[1].equals("scan")) {
            device.sendBarcode(rest);
        } else if (w[1].equals("battery")) {
            device.setBattery(Integer.parseInt(rest));
        } else if (w[1].equals("drop")) {
            device.dropLink();
        } else {
            System.out.println("unknown device action");
        }
        idle(50);
    }

    /** The user's part of Android: permission dialogs, a revoked permission, the notification's Stop. */
    private static void androidLine(String[] w) throws PendingIntent.CanceledException {
        if (w[1].equals("allow") || w[1].equals("deny")) {
            allow = w[1].equals("allow");
        } else if (w[1].equals("revoke")) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(w[2].contains(".") ? w[2] : "android.permission." + w[2]);
        } else if (w[1].equals("stop")) {
            Notification n = service == null ? null : shadowOf(service.get()).getLastForegroundNotification();
            if (n == null) System.out.println("no notification"); else n.actions[0].actionIntent.send();
        } else {
            System.out.println("unknown android action");
        }
        idle(50);
    }

    /** Grants the permissions, enables Bluetooth, starts MainActivity and idles the main looper. */
    public static void startApp() {
        service = null;
        handledStarts = 0;
        device = null;
        allow = true;
        shownNotification = null;
        shownBroadcasts = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DartExecutor dart() { return dart; }

    /** Calls a channel method as Dart does and waits (at most 10 s) for its reply; null if none came. */
    public static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        new MethodChannel(dart.getDartMessenger(), channel).invokeMethod(method, arguments, reply);
        return waitFor(() -> reply.kind != null, 10_000) ? reply : null;
    }

    /** The reply's value; fails unless the reply is a success. */
    public static Object value(Reply reply) {
        if (reply == null || !"success".equals(reply.kind)) throw new AssertionError("not a success: " + reply);
        return reply.value;
    }

    /** Listens to an event channel as Dart does; its events land in the list. */
    public static List<Object> listen(String eventChannel) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        dart.listen(eventChannel, null, event -> {
            events.add(event);
            if (echo) System.out.println(eventChannel + " <- " + show(event));
        });
        return events;
    }

    /** Prints the calls the app makes toward Dart on the channel, and answers each with success(null). */
    private static void dartCalls(String channel) {
        new MethodChannel(dart.getDartMessenger(), channel).setMethodCallHandler((call, result) -> {
            System.out.println(channel + " <= " + call.method + " " + show(call.arguments));
            result.success(null);
        });
    }

    /** Idles the main looper for ms of real time (the clock moves with it) in 10 ms steps. */
    public static void idle(long ms) {
        waitFor(() -> false, ms);
    }

    /** Idles the main looper in 10 ms steps, playing Android, until the condition holds or ms pass. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.nanoTime() + ms * 1_000_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            playAndroid();
            if (condition.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Plays Android's part for ScanBroadcastService, which Robolectric only records: creates and
     * starts it for each recorded start (peeked, so that stopService still finds it), and destroys it
     * after a stopService or stopSelf. Answers the open permission requests as the user set (another
     * started screen is left at once), and prints the notification and the app's broadcasts.
     */
    public static void playAndroid() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> started = app.getAllStartedServices();
        for (; handledStarts < started.size(); handledStarts++) {
            Intent intent = started.get(handledStarts);
            if (!ScanBroadcastService.class.getName().equals(intent.getComponent().getClassName())) continue;
            service = service == null ? Robolectric.buildService(ScanBroadcastService.class, intent).create() : service.withIntent(intent);
            service.startCommand(0, handledStarts + 1);
            Notification n = shadowOf(service.get()).getLastForegroundNotification();
            if (echo && n != null && n != shownNotification) System.out.println(notification(shownNotification = n));
        }
        Intent stopped = app.getNextStoppedService();
        if (service != null && (stopped != null || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
            app.clearStartedServices();
            handledStarts = 0;
        }
        while (activity != null && app.peekNextStartedActivity() != null) {
            if (!answerPermissionRequest(activity, allow)) app.getNextStartedActivity();
        }
        List<Intent> sent = app.getBroadcastIntents();
        for (; shownBroadcasts < sent.size(); shownBroadcasts++) {
            Intent b = sent.get(shownBroadcasts);
            // ACTION_FOUND is the system's, played by the device stand-in.
            if (echo && !BluetoothDevice.ACTION_FOUND.equals(b.getAction())) {
                System.out.println("broadcast " + b.getAction() + " package=" + (b.getPackage() == null ? "none" : b.getPackage()) + " " + extras(b.getExtras()));
            }
        }
    }

    /**
     * Answers the next started activity if it is a permission request, as the system's dialog does:
     * allow grants the asked permissions, deny revokes them, then the activity gets the result.
     * False if the next started activity is none or another screen.
     */
    public static boolean answerPermissionRequest(Activity activity, boolean allow) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent request = app.peekNextStartedActivity();
        String[] names = request == null ? null : request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (names == null) return false;
        app.getNextStartedActivity();
        if (allow) app.grantPermissions(names); else app.denyPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return true;
    }

    private static String notification(Notification n) {
        StringBuilder s = new StringBuilder("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " |");
        for (Notification.Action a : n.actions) s.append(' ').append(a.title);
        return s.toString();
    }

    private static String extras(Bundle extras) {
        Map<String, String> shown = new TreeMap<>();
        if (extras != null) for (String key : extras.keySet()) shown.put(key, show(extras.get(key)));
        return shown.toString();
    }

    /** A new scanner stand-in, kept as the one the script's device lines drive. */
    public static ScannerDevice device(String address, String name) {
        return device = new ScannerDevice(address, name);
    }

    /** JSON to what Dart's codec delivers: Map, List, String, Number, Boolean, null; "hex:.." to byte[]. */
    public static Object json(String text) {
        try {
            return fromJson(new JSONTokener(text).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad JSON: " + text, e);
        }
    }

    private static Object fromJson(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(o.get(key)));
            }
            return map;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(fromJson(a.get(i)));
            return list;
        }
        if (v instanceof String && ((String) v).startsWith("hex:")) {
            String hex = ((String) v).substring(4);
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return bytes;
        }
        return v == JSONObject.NULL ? null : v;
    }

    private static String show(Object v) {
        if (!(v instanceof byte[])) return String.valueOf(v);
        StringBuilder s = new StringBuilder("hex:");
        for (byte b : (byte[]) v) s.append(String.format("%02x", b));
        return s.toString();
    }
}
