/*
 * Declares the Java side of a JNI bridge, in which every method except the constructor is native
 * and its behaviour is supplied by native code. The methods cover library lifecycle, discovery
 * control, and session operations that take a long session handle. They also cover catalog lookups
 * keyed by a resolved model key and transport value, label and localization queries keyed by a
 * language value, and inbound BLE and SPP notifications for advertisements, readiness,
 * disconnection and packets. Calling any of them before the native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.weltetra.scannersdk.jni;

import com.weltetra.scannersdk.model.BatteryInfo;
import com.weltetra.scannersdk.model.CapabilityDomain;
import com.weltetra.scannersdk.model.CapabilityEntry;
import com.weltetra.scannersdk.model.CapabilityLabel;
import com.weltetra.scannersdk.model.CapabilityValueResult;
import com.weltetra.scannersdk.model.CommandResponse;
import com.weltetra.scannersdk.model.DataRuleKindLabel;
import com.weltetra.scannersdk.model.DeviceCapabilitySummary;
import com.weltetra.scannersdk.model.DeviceModelProfile;
import com.weltetra.scannersdk.model.ScannerInfo;
import com.weltetra.scannersdk.model.SdkLocalizationEntry;
import com.weltetra.scannersdk.model.SessionInitializationResult;
import com.weltetra.scannersdk.model.SessionOperationSupport;
import com.weltetra.scannersdk.model.SettingCodeEntry;
import com.weltetra.scannersdk.model.SettingCodeResult;
import com.weltetra.scannersdk.model.StorageUsage;
import com.weltetra.scannersdk.model.SupportedDeviceModel;

import java.util.List;

public final class ScannerJni {
    /**
     * These are instance methods, so the native side receives this object rather than the class.
     * Without RegisterNatives, the symbols follow JNI naming, e.g.
     * Java_com_weltetra_scannersdk_jni_ScannerJni_nativeVersion, so renaming or moving a method
     * or this class breaks linkage.
     */
    public static final ScannerJni INSTANCE = new ScannerJni();

    /**
     * The JNI descriptor is (I)Z: the Java side passes the ABI version it expects and receives a
     * yes or no answer.
     */
    public native boolean nativeIsAbiCompatible(int expectedAbiVersion);

    public native int nativeRegisterCallbacks();

    public native int nativeInitialize();

    public native String nativeVersion();

    public native int nativeStartDiscovery(int transportValue, String nameFilter);

    public native int nativeStopDiscovery();

    /**
     * The descriptor is (Ljava/lang/String;ILjava/lang/String;Z)J. The native side reads arguments
     * by position, so reordering them here without changing the native code passes wrong values.
     */
    public native long nativeConnectEx(
            String transportHandle,
            int transportValue,
            String resolvedModelKey,
            boolean connectionReportingEnabled
    );

    public native int nativeDisconnect(long sessionHandle);

    public native int nativeShutdown();

    /**
     * The native code must create or obtain the SessionInitializationResult, and its return
     * descriptor is (J)Lcom/weltetra/scannersdk/model/SessionInitializationResult;, so moving or
     * renaming that model class changes what the native side has to look up.
     */
    public native SessionInitializationResult nativeInitializeSession(long sessionHandle);

    /**
     * timeoutMs is a Java int, so the longest wait that can be expressed is 2147483647 ms, about
     * 24.8 days.
     */
    public native int nativeWaitUntilReady(long sessionHandle, int timeoutMs);

    public native DeviceCapabilitySummary nativeGetDeviceCapabilitySummary(long sessionHandle);

    public native String nativeGetResolvedModelKey(long sessionHandle);

    public native SessionOperationSupport nativeGetSessionOperationSupport(long sessionHandle);

    public native int nativeTriggerScan(long sessionHandle);

    public native ScannerInfo nativeRefreshInfo(long sessionHandle);

    public native ScannerInfo nativeGetCachedInfo(long sessionHandle);

    public native BatteryInfo nativeGetCachedBatteryInfo(long sessionHandle);

    public native BatteryInfo nativeGetBatteryInfo(long sessionHandle);

    public native StorageUsage nativeGetStorageUsage(long sessionHandle);

    /**
     * Both timestampMs and sessionHandle are 64-bit, which gives the descriptor
     * (JJI)Lcom/weltetra/scannersdk/model/CommandResponse;.
     */
    public native CommandResponse nativeSetRtcTimestamp(
            long sessionHandle,
            long timestampMs,
            int utcOffsetMinutes
    );

    public native CommandResponse nativeSetAckBeepEnabled(long sessionHandle, boolean enabled);

    public native CommandResponse nativeSetVibrationEnabled(long sessionHandle, boolean enabled);

    public native CommandResponse nativeSetBluetoothName(long sessionHandle, String value);

    /**
     * Unlike the neighbouring setters, this one returns a bare int instead of a CommandResponse.
     */
    public native int nativeSetScanTextTerminator(long sessionHandle, byte[] value);

    /**
     * Generics are erased in JNI, so the descriptor ends in Ljava/util/List;, and the element type
     * is enforced only when Java code reads the entries.
     */
    public native List<CapabilityEntry> nativeGetCapabilityEntries(String resolvedModelKey, int transportValue);

    public native CapabilityEntry nativeFindCapabilityEntry(
            String resolvedModelKey,
            int transportValue,
            String capabilityKey
    );

    public native List<CapabilityDomain> nativeGetCapabilityDomains(String resolvedModelKey, int transportValue);

    public native CapabilityValueResult nativeReadCapabilityValue(long sessionHandle, String capabilityKey);

    /**
     * The value arrives natively as a jbyteArray. confirmRestart is the only flag that separates
     * this write from a plain value write.
     */
    public native CommandResponse nativeWriteCapabilityValue(
            long sessionHandle,
            String capabilityKey,
            byte[] value,
            boolean confirmRestart
    );

    public native CommandResponse nativeExecuteCapabilityAction(
            long sessionHandle,
            String capabilityKey,
            byte[] payload
    );

    public native List<SettingCodeEntry> nativeGetSettingCodeEntries(String resolvedModelKey, int transportValue);

    public native SettingCodeEntry nativeFindSettingCodeEntry(
            String resolvedModelKey,
            int transportValue,
            String settingCodeKey
    );

    public native SettingCodeResult nativeBuildSettingCode(
            String resolvedModelKey,
            int transportValue,
            String settingCodeKey,
            byte[] value
    );

    /**
     * languageValue is a plain int, so the meaning of each number is defined entirely by the
     * native side.
     */
    public native List<CapabilityLabel> nativeGetCapabilityLabels(int languageValue);

    public native CapabilityLabel nativeFindCapabilityLabel(
            int languageValue,
            String capabilityKey,
            String labelKey
    );

    public native CommandResponse nativeApplyDataRule(
            long sessionHandle,
            int ruleValue,
            byte[] rawData,
            byte[] parameter
    );

    public native List<SupportedDeviceModel> nativeGetSupportedDeviceModels(int transportValue);

    public native DeviceModelProfile nativeGetDeviceModelProfile(String resolvedModelKey);

    public native DataRuleKindLabel nativeGetDataRuleKindLabel(int languageValue);

    public native List<SdkLocalizationEntry> nativeGetLocalizationEntries();

    /**
     * The descriptor is
     * (Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;[IIZLjava/lang/String;[[B[Ljava/lang/String;[[BI)Z.
     * The order differs from NativeCallbacks.onDiscoveredDevice: company ids come before rssi
     * here, and manufacturer payloads come after the advertised name.
     */
    public native boolean nativeOnBleDiscoveryAdvertisement(
            String peripheralId,
            String name,
            String[] serviceUuids,
            int[] manufacturerCompanyIds,
            int rssi,
            boolean hasRssi,
            String advertisedName,
            byte[][] manufacturerPayloads,
            String[] serviceDataUuids,
            byte[][] serviceDataPayloads,
            int connectableValue
    );

    /**
     * Void natives return no status, so the Java caller can detect a failure only through an
     * exception thrown from the native side.
     */
    public native void nativeReportBleDiscoveryPermissionDenied();

    public native void nativeReportBleDiscoveryUnavailable(
            boolean bluetoothAvailable,
            boolean locationAvailable
    );

    public native void nativeReportBleDiscoveryFallbackStartFailure();

    public native void nativeReportBleDiscoveryAsyncFailure(
            int platformErrorCode,
            int coreCode,
            boolean recoverable
    );

    public native int nativeOnBleReady(String peripheralId);

    public native int nativeOnBleDisconnected(String peripheralId, int platformErrorCode);

    public native int nativeOnBlePacket(String peripheralId, byte[] payload);

    public native int nativeOnSppReady(String deviceId);

    public native int nativeOnSppDisconnected(String deviceId, int platformErrorCode);

    public native int nativeOnSppPacket(String deviceId, byte[] payload);

    /**
     * Each ForConnection variant adds a long nativeConnectionToken right after the peripheral or
     * device id, giving this one the descriptor (Ljava/lang/String;J)I.
     */
    public native int nativeOnBleReadyForConnection(String peripheralId, long nativeConnectionToken);

    public native int nativeOnBleDisconnectedForConnection(
            String peripheralId,
            long nativeConnectionToken,
            int platformErrorCode
    );

    public native int nativeOnBlePacketForConnection(
            String peripheralId,
            long nativeConnectionToken,
            byte[] payload
    );

    public native int nativeOnSppReadyForConnection(String deviceId, long nativeConnectionToken);

    public native int nativeOnSppDisconnectedForConnection(
            String deviceId,
            long nativeConnectionToken,
            int platformErrorCode
    );

    /**
     * The descriptor is (Ljava/lang/String;J[B)I, and the payload array is passed to native code
     * as received.
     */
    public native int nativeOnSppPacketForConnection(String deviceId, long nativeConnectionToken, byte[] payload);

    /**
     * The public constructor allows more instances than INSTANCE. Native methods are bound per
     * class, so every instance reaches the same native functions.
     */
    public ScannerJni() {
    }
}
