/*
 * Stand-in for the scanner device itself (the hardware, which cannot be had here), played on
 * Robolectric's Bluetooth shadows. It speaks the frame format documented at the top of the core
 * stand-in (stubs/scanner-core) and answers every frame from its own state: name, serial, firmware,
 * battery, the codes it stored while no link was up, and the settings written to it.
 * - BLE: it answers each running scan with an advertisement carrying the first service UUID of
 * BleUuids.services, offers that GATT service (notify characteristic with its client config
 * descriptor, write characteristic) to a connectGatt, and answers written frames with
 * notifications.
 * - SPP: it answers each classic discovery with ACTION_FOUND (give it an address starting
 * DC:0D) and serves the RFCOMM socket streams. Robolectric 4.18.1 has one static RFCOMM
 * socket, so one device at a time appears over SPP.
 * The phone's side is the caller's: grant BLUETOOTH_SCAN/CONNECT, enable the adapter, idle the main
 * looper. All link traffic runs on one long-lived device thread (a pipe breaks when the thread that
 * last wrote to it dies); the public actions wait for it.
 */
package device;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.ble.BleGattChannel;
import app.ble.BleUuids;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import spp.SppConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ScannerDevice {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final int STORAGE_CAPACITY = 32768;
    private static final int FRAME_START = 0xA5;
    private static final String BT_FIRMWARE = "1.0";

    public final String address;
    private final String serial;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice remote;
    private final ScheduledExecutorService loop;

    // The scanner's state; all but the battery level is touched only on the device thread.
    private volatile String name;
    private volatile int battery = 100;
    private final List<byte[]> storedCodes = new ArrayList<>();
    private final Map<String, byte[]> settings = new HashMap<>();
    // The label in front of the scanner: the last one scanned, at first its own serial label.
    private byte[] label;

    private volatile boolean overBle;
    private volatile boolean overSpp;
    private volatile Link link;
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
    private final Set<ScanCallback> answeredScans = new HashSet<>();
    private boolean announced;
    private BluetoothSocket socket;
    private Link socketLink;

    private interface Link {
        void send(byte[] bytes) throws IOException;

        void drop() throws IOException;
    }

    private interface Task {
        void run() throws IOException;
    }

    public ScannerDevice(String address, String name) {
        this.address = address;
        this.name = name;
        this.serial = "SN" + address.replace(":", "");
        this.label = serial.getBytes(UTF_8);
        this.adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        this.remote = adapter.getRemoteDevice(address);
        this.loop = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "ScannerDevice-" + address);
            thread.setDaemon(true);
            return thread;
        });
        loop.scheduleWithFixedDelay(this::poll, 10, 10, TimeUnit.MILLISECONDS);
    }

    public void appearOverBle() {
        overBle = true;
        shadowOf(remote).setGattConnectionInterceptor(this::onGattConnection);
        appear();
    }

    public void appearOverSpp() {
        overSpp = true;
        appear();
    }

    /** Scans a label: sent over the link (text bytes plus the terminator), or stored without one. */
    public void sendBarcode(String text) {
        run(() -> scan(text.getBytes(UTF_8)));
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    public void dropLink() {
        run(() -> {
            Link current = link;
            link = null;
            if (current != null) {
                current.drop();
            }
        });
    }

    private void appear() {
        ShadowBluetoothDevice shadow = shadowOf(remote);
        shadow.setName(name);
        shadow.setType((overBle ? BluetoothDevice.DEVICE_TYPE_LE : 0) | (overSpp ? BluetoothDevice.DEVICE_TYPE_CLASSIC : 0));
    }

    private void run(Task task) {
        try {
            loop.submit(() -> {
                try {
                    task.run();
                } catch (IOException e) {
                    link = null;
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("device stand-in failed", e);
        }
    }

    private void poll() {
        try {
            // The device belongs to one Robolectric application; once a new test has its own, it is gone.
            if (RuntimeEnvironment.getApplication() != app) {
                loop.shutdownNow();
                return;
            }
            if (overBle && link == null) {
                advertise();
            }
            if (overSpp) {
                serveSpp();
            }
        } catch (Exception e) {
            // A shadow list changed under the poll or a pipe broke: the next poll tries again.
        }
    }

    // ---- BLE ----

    private static BleGattChannel channel() {
        return (BleGattChannel) BleUuids.services.get(0);
    }

    /**
     * The shadow scanner does not push results to a running scan, so each new scan is answered here,
     * as the system would: only when it has no filters or one of them matches.
     */
    private void advertise() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
            ScanResult result = advertisement();
            if (answeredScans.add(scan.scanCallback())
                    && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private ScanResult advertisement() {
        UUID service = channel().serviceUuid;
        byte[] nameBytes = name.getBytes(UTF_8);
        ByteBuffer data = ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        // Flags (LE general discoverable), complete list of 128-bit service UUIDs, complete local name.
        data.put(new byte[]{2, 0x01, 0x06});
        data.put((byte) 17).put((byte) 0x07).putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        data.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        // Event type 0x11: a connectable legacy advertisement.
        return new ScanResult(remote, 0x11, BluetoothDevice.PHY_LE_1M, ScanResult.PHY_UNUSED, ScanResult.SID_NOT_PRESENT,
                ScanResult.TX_POWER_NOT_PRESENT, -55, 0, ScanRecord.parseFromBytes(data.array()), SystemClock.elapsedRealtimeNanos());
    }

    /** Called inside connectGatt: the shadow gatt gets the service, and the device sees its callbacks. */
    private void onGattConnection(BluetoothGatt gatt) {
        BleGattChannel channel = channel();
        BluetoothGattService service = new BluetoothGattService(channel.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(channel.notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(channel.writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Peripheral(gatt, notify, shadow.getGattCallback()));
        // The app takes the gatt as its own only once connectGatt has returned, so the link comes up
        // after that, as it does on a phone (a fixed delay would race a slow caller).
        Thread caller = Thread.currentThread();
        loop.execute(() -> connectOnceReturned(caller, shadow));
    }

    private void connectOnceReturned(Thread caller, ShadowBluetoothGatt shadow) {
        for (StackTraceElement frame : caller.getStackTrace()) {
            if (frame.getMethodName().equals("connectGatt")) {
                loop.schedule(() -> connectOnceReturned(caller, shadow), 10, TimeUnit.MILLISECONDS);
                return;
            }
        }
        shadow.notifyConnection(address);
    }

    /** The device's end of one GATT link; the app's callback gets every event through it. */
    private final class Peripheral extends BluetoothGattCallback implements Link {
        private final BluetoothGatt gatt;
        private final BluetoothGattCharacteristic notify;
        private final BluetoothGattCallback appCallback;
        private volatile int mtu = 23;

        Peripheral(BluetoothGatt gatt, BluetoothGattCharacteristic notify, BluetoothGattCallback appCallback) {
            this.gatt = gatt;
            this.notify = notify;
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                loop.execute(() -> {
                    if (link == this) {
                        link = null;
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtu = newMtu;
            }
            appCallback.onMtuChanged(g, newMtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
            // Notifications are on: from here the app listens to this link.
            if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getCharacteristic() == notify) {
                loop.execute(() -> {
                    inbox.reset();
                    link = this;
                });
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] written = shadowOf(g).getLatestWrittenBytes();
            appCallback.onCharacteristicWrite(g, characteristic, status);
            loop.execute(() -> receive(this, written));
        }

        @Override
        public void send(byte[] bytes) {
            for (int at = 0; at < bytes.length; at += mtu - 3) {
                appCallback.onCharacteristicChanged(gatt, notify, Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + mtu - 3)));
            }
        }

        @Override
        public void drop() {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    // ---- SPP ----

    private void serveSpp() throws IOException {
        // The shadow adapter broadcasts nothing, so each discovery the phone starts is answered here.
        boolean discovering = adapter.isDiscovering();
        if (discovering && !announced) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, remote)
                    .putExtra(BluetoothDevice.EXTRA_NAME, name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
            main.post(() -> app.sendBroadcast(found));
        }
        announced = discovering;
        // Robolectric hands out one static RFCOMM socket; the device takes it as its end.
        if (socket == null) {
            socket = remote.createRfcommSocketToServiceRecord(SppConnection.SPP_UUID);
        }
        if (socketLink == null) {
            if (!socket.isConnected()) {
                return;
            }
            PipedOutputStream feeder = shadowOf(socket).getInputStreamFeeder();
            socketLink = new Link() {
                @Override
                public void send(byte[] bytes) throws IOException {
                    feeder.write(bytes);
                    feeder.flush();
                }

                @Override
                public void drop() throws IOException {
                    // The app's reader then reads the end of the stream.
                    feeder.close();
                }
            };
            inbox.reset();
            link = socketLink;
        } else if (!socket.isConnected()) {
            // Closed by the app: a fresh socket waits for the next connect.
            if (link == socketLink) {
                link = null;
            }
            socketLink = null;
            socket = null;
            ShadowBluetoothDevice.reset();
            return;
        }
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        int available = sink.available();
        if (available > 0) {
            byte[] bytes = new byte[available];
            receive(socketLink, Arrays.copyOf(bytes, sink.read(bytes)));
        }
    }

    // ---- frames (format: top of the core stand-in) ----

    private void receive(Link from, byte[] bytes) {
        if (from != link) {
            return;
        }
        inbox.writeBytes(bytes);
        byte[] buffer = inbox.toByteArray();
        int at = 0;
        try {
            while (at < buffer.length) {
                if ((buffer[at] & 0xFF) != FRAME_START) {
                    at++;
                    continue;
                }
                if (buffer.length - at < 5) {
                    break;
                }
                int length = (buffer[at + 3] & 0xFF) << 8 | buffer[at + 4] & 0xFF;
                if (buffer.length - at < 5 + length) {
                    break;
                }
                answer(from, buffer[at + 1] & 0xFF, buffer[at + 2], Arrays.copyOfRange(buffer, at + 5, at + 5 + length));
                at += 5 + length;
            }
        } catch (IOException e) {
            link = null;
        }
        inbox.reset();
        inbox.write(buffer, at, buffer.length - at);
    }

    private void answer(Link to, int command, byte sequence, byte[] payload) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int status = 0;
        int keyLength = payload.length > 0 ? payload[0] & 0xFF : 0;
        switch (command) {
            case 0x01:
                data.writeBytes(("name=" + name + "\nserialNumber=" + serial + "\nfirmwareVersion=1.0.0\nhardwareVersion=rev A"
                        + "\nmanufacturer=device stand-in\nbluetoothName=" + name + "\nbluetoothFirmwareVersion="
                        + BT_FIRMWARE + "\n").getBytes(UTF_8));
                break;
            case 0x02:
                data.write(battery);
                break;
            case 0x03:
                int used = 0;
                for (byte[] code : storedCodes) {
                    used += code.length;
                }
                for (int value : new int[]{storedCodes.size(), used, STORAGE_CAPACITY}) {
                    data.write(value >> 8);
                    data.write(value);
                }
                break;
            case 0x04:
                byte[] stored = settings.get(new String(payload, UTF_8));
                if (stored == null) {
                    status = 3;
                } else {
                    data.writeBytes(stored);
                }
                break;
            case 0x05:
            case 0x06:
                if (payload.length < 1 + keyLength) {
                    status = 2;
                    break;
                }
                String key = new String(payload, 1, keyLength, UTF_8);
                byte[] value = Arrays.copyOfRange(payload, 1 + keyLength, payload.length);
                if (command == 0x06) {
                    // The read actions it knows answer one record; any other action has none.
                    String known = key.equals("read_bt_name") ? name : key.equals("read_bt_firmware_version") ? BT_FIRMWARE
                            : key.equals("read_bt_address") ? address : null;
                    if (known != null) {
                        byte[] record = known.getBytes(UTF_8);
                        data.write(record.length);
                        data.writeBytes(record);
                    }
                } else {
                    settings.put(key, value);
                    if (key.equals("bluetoothName")) {
                        name = new String(value, UTF_8);
                        shadowOf(remote).setName(name);
                    }
                }
                break;
            case 0x07:
                break;
            default:
                status = 1;
        }
        byte[] body = data.toByteArray();
        to.send(ByteBuffer.allocate(6 + body.length).put((byte) FRAME_START).put((byte) (command | 0x80)).put(sequence)
                .putShort((short) (body.length + 1)).put((byte) status).put(body).array());
        if (command == 0x07) {
            scan(label);
        }
    }

    private void scan(byte[] code) throws IOException {
        label = code;
        Link to = link;
        if (to == null) {
            // Out of range: kept in storage, as a batch-mode scanner does.
            storedCodes.add(code);
            return;
        }
        byte[] terminator = settings.getOrDefault("terminator", new byte[]{13});
        to.send(ByteBuffer.allocate(code.length + terminator.length).put(code).put(terminator).array());
    }
}
