/*
 * Captures the context attached to an exported log: platform, bridge and SDK versions, and the
 * active device, selected model and session state, with value equality over all six. The
 * constructor fixes the platform to "android" rather than taking it as an argument.
 */
package app.bridge;

import app.platform.bridge.MasterCommandEntries;
import kotlin.jvm.internal.Intrinsics;

public final class BridgeLogExportContext {

    /**
     * Always "android", because no constructor takes a platform, so every instance compares equal
     * on this field.
     */
    public final String platform;

    public final String bridgeVersion;

    public final String sdkVersion;

    /**
     * The three active fields may be null, and equals, hashCode and toString all handle null for
     * them.
     */
    public final String activeDeviceId;

    public final String activeSelectedModelId;

    public final String activeSessionState;

    /**
     * The selectedModelId and sessionState parameters are stored into activeSelectedModelId and
     * activeSessionState, and the argument order matches the field order.
     */
    public BridgeLogExportContext(String bridgeVersion, String sdkVersion, String activeDeviceId,
            String selectedModelId, String sessionState) {
        super();
        Intrinsics.checkNotNullParameter(bridgeVersion, "bridgeVersion");
        Intrinsics.checkNotNullParameter(sdkVersion, "sdkVersion");
        this.platform = "android";
        this.bridgeVersion = bridgeVersion;
        this.sdkVersion = sdkVersion;
        this.activeDeviceId = activeDeviceId;
        this.activeSelectedModelId = selectedModelId;
        this.activeSessionState = sessionState;
    }

    @Override
    public final boolean equals(Object value) {
        if (this == value) {
            return true;
        }
        if (!(value instanceof BridgeLogExportContext)) {
            return false;
        }
        final BridgeLogExportContext other = (BridgeLogExportContext) value;
        if (!Intrinsics.areEqual(this.platform, other.platform)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bridgeVersion, other.bridgeVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sdkVersion, other.sdkVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.activeDeviceId, other.activeDeviceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.activeSelectedModelId, other.activeSelectedModelId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.activeSessionState, other.activeSessionState)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashing starts from platform, then adds bridgeVersion and sdkVersion through
        // MasterCommandEntries.combineHash, then the three nullable fields, each null counted as 0
        // and each step before the last multiplied by 31.
        int hash = MasterCommandEntries.combineHash(this.sdkVersion,
                MasterCommandEntries.combineHash(this.bridgeVersion, this.platform.hashCode() * 31, 31),
                31);
        String deviceId = this.activeDeviceId;
        hash = (hash + (deviceId == null ? 0 : deviceId.hashCode())) * 31;
        String selectedModelId = this.activeSelectedModelId;
        hash = (hash + (selectedModelId == null ? 0 : selectedModelId.hashCode())) * 31;
        String sessionState = this.activeSessionState;
        return hash + (sessionState != null ? sessionState.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "BridgeLogExportContext(platform=" + this.platform + ", bridgeVersion=" + this.bridgeVersion
                + ", sdkVersion=" + this.sdkVersion + ", activeDeviceId=" + this.activeDeviceId
                + ", activeSelectedModelId=" + this.activeSelectedModelId + ", activeSessionState="
                + this.activeSessionState + ")";
    }
}
