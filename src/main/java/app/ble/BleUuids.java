package app.ble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

/**
 * Builds the channel list: each of the two FFF0-style services gets the same FFF1 read and FFF2
 * write characteristics. One more channel is always appended last.
 */
public abstract class BleUuids {
    public static final ArrayList services;

    static {
        Iterable iterable = CollectionsKt.listOf(new UUID[]{UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"), UUID.fromString("000018F0-0000-1000-8000-00805F9B34FB")});
        int c0 = CollectionsKt.collectionSizeOrDefault(iterable, 10);
        ArrayList arrayList = new ArrayList(c0);
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            UUID serviceUuid = (UUID) it.next();
            UUID read = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
            UUID write = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
            arrayList.add(new BleGattChannel(serviceUuid, read, write));
        }
        // Arguments are (service, read, write), so 6e400003 is the read side and 6e400002 the
        // write side, the reverse of their numeric order.
        UUID fromString = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        UUID fromString2 = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        UUID fromString3 = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        BleGattChannel nordic = new BleGattChannel(fromString, fromString2, fromString3);
        int N = arrayList.size() + 1;
        ArrayList arrayList2 = new ArrayList(N);
        arrayList2.addAll(arrayList);
        arrayList2.add(nordic);
        services = arrayList2;
    }
}
