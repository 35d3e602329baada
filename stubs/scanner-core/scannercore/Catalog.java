/*
 * Stand-in for the catalogue built into the native scanner core (libScannerSDKNative), which cannot
 * be had here. Everything is computed from the project's own enums and tables: the supported models
 * are the DeviceModelId values whose display name is also their model key; every model offers one
 * ENUM setting per device setting enum (DeviceCharset, KeyboardLayout, ReceiveDeviceType,
 * DeviceTerminalCode, DecoderModule; options = the constant names) and one action per
 * MasterCommand (key = its name in lower case). Domains, labels, localization entries (English)
 * and setting codes are derived from those entries.
 */
package scannercore;

import app.ble.BleGattChannel;
import app.ble.BleUuids;

import com.weltetra.scannersdk.ScannerException;
import com.weltetra.scannersdk.TransportType;
import com.weltetra.scannersdk.model.CapabilityDomain;
import com.weltetra.scannersdk.model.CapabilityEntry;
import com.weltetra.scannersdk.model.CapabilityEntryAvailability;
import com.weltetra.scannersdk.model.CapabilityEntryKind;
import com.weltetra.scannersdk.model.CapabilityEntrySource;
import com.weltetra.scannersdk.model.CapabilityLabel;
import com.weltetra.scannersdk.model.CapabilityLabelKind;
import com.weltetra.scannersdk.model.CapabilityOption;
import com.weltetra.scannersdk.model.CapabilityRiskLevel;
import com.weltetra.scannersdk.model.CapabilityValueKind;
import com.weltetra.scannersdk.model.DecoderModule;
import com.weltetra.scannersdk.model.DeviceCapabilitySummary;
import com.weltetra.scannersdk.model.DeviceCharset;
import com.weltetra.scannersdk.model.DeviceModelId;
import com.weltetra.scannersdk.model.DeviceModelIdKt;
import com.weltetra.scannersdk.model.DeviceModelProfile;
import com.weltetra.scannersdk.model.DeviceSupportStatus;
import com.weltetra.scannersdk.model.DeviceTerminalCode;
import com.weltetra.scannersdk.model.KeyboardLayout;
import com.weltetra.scannersdk.model.MasterCommand;
import com.weltetra.scannersdk.model.ReceiveDeviceType;
import com.weltetra.scannersdk.model.SdkLocalizationEntry;
import com.weltetra.scannersdk.model.SettingCodeEntry;
import com.weltetra.scannersdk.model.SettingCodePayloadKind;
import com.weltetra.scannersdk.model.SettingCodeResult;
import com.weltetra.scannersdk.model.SettingCodeSymbology;
import com.weltetra.scannersdk.model.SupportedDeviceModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalog {
    static final int BLE = TransportType.BLE_GATT.getValue();
    static final int SPP = TransportType.SPP_CLASSIC.getValue();
    private static final Class<?>[] SETTINGS = {
            DeviceCharset.class, KeyboardLayout.class, ReceiveDeviceType.class, DeviceTerminalCode.class, DecoderModule.class
    };
    private static final String MASTER_DOMAIN = "master_command";

    private Catalog() {
    }

    /** USB transports are not served by this core: notSupported (3). */
    static void checkTransport(String operation, int transport) {
        if (transport != BLE && transport != SPP) {
            throw new ScannerException(operation, 3, null);
        }
    }

    static List<String> modelKeys() {
        List<String> keys = new ArrayList<>();
        for (DeviceModelId id : DeviceModelId.values()) {
            String key = DeviceModelIdKt.displayName(id);
            if (id != DeviceModelId.UNKNOWN && DeviceModelId.Companion.fromModelKey(key) == id) {
                keys.add(key);
            }
        }
        return keys;
    }

    static List<SupportedDeviceModel> models() {
        List<SupportedDeviceModel> models = new ArrayList<>();
        for (String key : modelKeys()) {
            String series = key.contains("-") ? key.substring(0, key.indexOf('-')) : key.replaceAll("\\d.*", "");
            models.add(new SupportedDeviceModel(key, key, series, series, profile(key)));
        }
        return models;
    }

    static DeviceCapabilitySummary summary(String model) {
        DeviceModelId id = DeviceModelId.Companion.fromModelKey(model);
        boolean known = id != DeviceModelId.UNKNOWN;
        return new DeviceCapabilitySummary(model, DeviceModelIdKt.displayName(id), known, known, known, known, known, known,
                known ? DeviceSupportStatus.CODE_ONLY : DeviceSupportStatus.UNKNOWN);
    }

    static List<String> serviceUuids() {
        List<String> uuids = new ArrayList<>();
        for (Object channel : BleUuids.services) {
            uuids.add(((BleGattChannel) channel).serviceUuid.toString());
        }
        return uuids;
    }

    static DeviceModelProfile profile(String model) {
        return new DeviceModelProfile(summary(model), serviceUuids(), List.of(model, model.replace("-", "")), null,
                Collections.emptyList(), null, null);
    }

    /** The supported model whose longest name hint the text contains, or "". */
    static String resolve(String text) {
        String found = "";
        int best = 0;
        String upper = text == null ? "" : text.toUpperCase(Locale.ROOT);
        for (String model : modelKeys()) {
            for (String hint : profile(model).getBleNameHints()) {
                if (hint.length() > best && upper.contains(hint.toUpperCase(Locale.ROOT))) {
                    found = model;
                    best = hint.length();
                }
            }
        }
        return found;
    }

    static List<CapabilityEntry> entries(String model) {
        List<CapabilityEntry> entries = new ArrayList<>();
        if (!modelKeys().contains(model)) {
            return entries;
        }
        for (Class<?> setting : SETTINGS) {
            List<CapabilityOption> options = new ArrayList<>();
            for (Object constant : setting.getEnumConstants()) {
                options.add(new CapabilityOption(((Enum<?>) constant).name()));
            }
            String key = setting.getSimpleName().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
            entries.add(entry(key, CapabilityEntryKind.SETTING, key, CapabilityValueKind.ENUM, options));
        }
        for (MasterCommand command : MasterCommand.values()) {
            entries.add(entry(command.name().toLowerCase(Locale.ROOT), CapabilityEntryKind.ACTION, MASTER_DOMAIN,
                    CapabilityValueKind.ACTION, Collections.emptyList()));
        }
        return entries;
    }

    private static CapabilityEntry entry(String key, CapabilityEntryKind kind, String domain, CapabilityValueKind valueKind,
                                         List<CapabilityOption> options) {
        boolean setting = kind == CapabilityEntryKind.SETTING;
        CapabilityEntrySource source = CapabilityEntrySource.MASTER;
        List<String> values = new ArrayList<>();
        for (CapabilityOption option : options) {
            values.add(option.getValue());
        }
        return new CapabilityEntry(key, kind, domain, domain, source.name().toLowerCase(Locale.ROOT),
                kind.name().toLowerCase(Locale.ROOT), key, values.isEmpty() ? "" : values.get(0), "", source,
                (1 << BLE) | (1 << SPP), CapabilityEntryAvailability.AVAILABLE, 0, true, setting, setting, !setting,
                setting, valueKind, CapabilityRiskLevel.NORMAL, String.join("|", values), options);
    }

    static CapabilityEntry findEntry(String model, String key) {
        for (CapabilityEntry entry : entries(model)) {
            if (entry.getEntryKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    static List<CapabilityDomain> domains(String model) {
        Map<String, CapabilityDomain> domains = new LinkedHashMap<>();
        for (CapabilityEntry entry : entries(model)) {
            String key = entry.getDomainKey();
            if (!domains.containsKey(key)) {
                domains.put(key, new CapabilityDomain(key, humanize(key), localizationKey(CapabilityLabelKind.DOMAIN, key),
                        domains.size(), true));
            }
        }
        return new ArrayList<>(domains.values());
    }

    /** The labels of one kind, over the entries of every supported model. */
    static List<CapabilityLabel> labels(int kindValue) {
        Map<String, CapabilityLabel> labels = new LinkedHashMap<>();
        for (String model : modelKeys()) {
            for (CapabilityEntry entry : entries(model)) {
                label(labels, kindValue, CapabilityLabelKind.DOMAIN, entry.getDomainKey(), "");
                label(labels, kindValue, CapabilityLabelKind.FAMILY, entry.getFamilyKey(), "");
                label(labels, kindValue, CapabilityLabelKind.SECTION, entry.getSectionKey(), entry.getFamilyKey());
                label(labels, kindValue, CapabilityLabelKind.GROUP, entry.getGroupKey(), entry.getDomainKey());
                label(labels, kindValue, entry.getKind() == CapabilityEntryKind.ACTION ? CapabilityLabelKind.ACTION
                        : CapabilityLabelKind.SETTING, entry.getEntryKey(), entry.getGroupKey());
                for (CapabilityOption option : entry.getOptions()) {
                    label(labels, kindValue, CapabilityLabelKind.ENUM_VALUE, entry.getEntryKey() + "." + option.getValue(),
                            entry.getEntryKey());
                }
            }
        }
        return new ArrayList<>(labels.values());
    }

    private static void label(Map<String, CapabilityLabel> labels, int kindValue, CapabilityLabelKind kind, String key,
                              String owner) {
        if (kind.getValue() == kindValue && !labels.containsKey(key)) {
            labels.put(key, new CapabilityLabel(kind, key, owner, humanize(key.substring(key.lastIndexOf('.') + 1)),
                    localizationKey(kind, key), labels.size()));
        }
    }

    static List<SdkLocalizationEntry> localizationEntries() {
        List<SdkLocalizationEntry> entries = new ArrayList<>();
        for (CapabilityLabelKind kind : CapabilityLabelKind.values()) {
            for (CapabilityLabel label : labels(kind.getValue())) {
                entries.add(new SdkLocalizationEntry(label.getLocalizationKey(), "en", label.getDisplayName()));
            }
        }
        return entries;
    }

    static List<SettingCodeEntry> settingCodes(String model) {
        List<SettingCodeEntry> codes = new ArrayList<>();
        for (CapabilityEntry entry : entries(model)) {
            boolean template = entry.getRequiresValue();
            String payload = settingCodeText(entry.getEntryKey(), template ? null : new byte[0]);
            codes.add(new SettingCodeEntry(entry.getEntryKey(), entry.getEntryKey(), entry.getKind(), entry.getSource(),
                    entry.getSemanticKey(), entry.getDomainKey(), entry.getValueKind(), entry.getRiskLevel(), template,
                    !template, template, template ? SettingCodePayloadKind.TEMPLATE : SettingCodePayloadKind.STATIC,
                    symbology(template), entry.getDefaultValue(), entry.getValueHint(), payload, payload.length()));
        }
        return codes;
    }

    private static SettingCodeEntry findSettingCode(String model, String key) {
        for (SettingCodeEntry code : settingCodes(model)) {
            if (code.getCodeKey().equals(key)) {
                return code;
            }
        }
        return null;
    }

    /** A setting code: "@key;" for a static code, "@key=<value in hex>;" for a template filled with a value. */
    static SettingCodeResult buildSettingCode(String model, String key, byte[] value) {
        SettingCodeEntry code = findSettingCode(model, key);
        if (code == null || (code.getRequiresValue() && (value == null || value.length == 0))) {
            throw new ScannerException("nativeBuildSettingCode", 1, null);
        }
        return new SettingCodeResult(settingCodeText(key, code.getRequiresValue() ? value : new byte[0]),
                symbology(code.getRequiresValue()));
    }

    private static String settingCodeText(String key, byte[] value) {
        if (value == null) {
            return "@" + key + "={value};";
        }
        return value.length == 0 ? "@" + key + ";" : "@" + key + "=" + ShadowScannerJni.hex(value) + ";";
    }

    private static SettingCodeSymbology symbology(boolean template) {
        return template ? SettingCodeSymbology.QR_CODE : SettingCodeSymbology.CODE128;
    }

    private static String localizationKey(CapabilityLabelKind kind, String key) {
        return "nsdk.capability_" + kind.name().toLowerCase(Locale.ROOT) + "." + key;
    }

    /** "read_sleep_time" -> "Read Sleep Time". */
    static String humanize(String key) {
        StringBuilder text = new StringBuilder();
        for (String word : key.split("_")) {
            if (!word.isEmpty()) {
                text.append(text.length() == 0 ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT))
                        .append(word.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return text.toString();
    }
}
