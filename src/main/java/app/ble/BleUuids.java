/*
 * Builds, once at class load, the static list of GATT channels: one BleGattChannel for each of the
 * two service UUIDs, both paired with the same fixed FFF1 and FFF2 UUIDs, followed by a final
 * nordic channel with its own three UUIDs. The list order is the FFF0 channel, the 18F0 channel,
 * then the nordic one.
 */
package app.ble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

public abstract class BleUuids {
    public static final ArrayList services;

    static {
        Iterable serviceUuids = CollectionsKt.listOf(new UUID[]{UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"), UUID.fromString("000018F0-0000-1000-8000-00805F9B34FB")});
        ArrayList channels = new ArrayList(CollectionsKt.collectionSizeOrDefault(serviceUuids, 10));
        Iterator iterator = serviceUuids.iterator();
        while (iterator.hasNext()) {
            UUID serviceUuid = (UUID) iterator.next();
            UUID notifyUuid = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
            UUID writeUuid = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
            channels.add(new BleGattChannel(serviceUuid, notifyUuid, writeUuid));
        }
        UUID nordicServiceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        UUID nordicNotifyUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        UUID nordicWriteUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        BleGattChannel nordic = new BleGattChannel(nordicServiceUuid, nordicNotifyUuid, nordicWriteUuid);
        // Sized exactly, since 2 mapped channels plus 1 gives a capacity of 3, and addAll before
        // add keeps the nordic channel last.
        ArrayList allChannels = new ArrayList(channels.size() + 1);
        allChannels.addAll(channels);
        allChannels.add(nordic);
        services = allChannels;
    }
}
