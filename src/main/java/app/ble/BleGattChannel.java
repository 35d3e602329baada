/*
 * Immutable value type naming one GATT layout: a service, the characteristic that sends
 * notifications and the one that takes writes. Equality and hashing cover all three UUIDs, so two
 * instances built from the same UUIDs compare equal.
 */
package app.ble;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class BleGattChannel {
    public final UUID serviceUuid;
    public final UUID notifyUuid;
    public final UUID writeUuid;

    /**
     * Only serviceUuid is null-checked here; the notify and write UUIDs are stored as given.
     */
    public BleGattChannel(UUID serviceUuid, UUID notifyUuid, UUID writeUuid) {
        Intrinsics.checkNotNullParameter(serviceUuid, "serviceUuid");
        this.serviceUuid = serviceUuid;
        this.notifyUuid = notifyUuid;
        this.writeUuid = writeUuid;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BleGattChannel)) {
            return false;
        }
        BleGattChannel bleGattChannel = (BleGattChannel) obj;
        return Intrinsics.areEqual(this.serviceUuid, bleGattChannel.serviceUuid) && Intrinsics.areEqual(this.notifyUuid, bleGattChannel.notifyUuid) && Intrinsics.areEqual(this.writeUuid, bleGattChannel.writeUuid);
    }

    @Override
    public final int hashCode() {
        // Combines the three hashes as (service*31 + notify)*31 + write; with hashes 1, 2 and 3
        // that is (31+2)*31+3 = 1026.
        return this.writeUuid.hashCode() + ((this.notifyUuid.hashCode() + (this.serviceUuid.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "BleGattChannel(serviceUuid=" + this.serviceUuid + ", notifyUuid=" + this.notifyUuid + ", writeUuid=" + this.writeUuid + ")";
    }
}
