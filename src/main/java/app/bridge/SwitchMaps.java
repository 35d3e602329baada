/*
 * Lookup tables that turn the constants of five scanner SDK enums into small case numbers for
 * switch statements. Each array is indexed by a constant's ordinal and holds 1, 2, 3 and so on in
 * the order the constants are listed, leaving 0 for any ordinal that is not listed. Each
 * assignment sits in its own try, so a constant missing from the SDK at run time raises
 * NoSuchFieldError only for that entry, which is then skipped while the rest still fill in. The
 * tables are built once, when the class is first loaded.
 */
package app.bridge;

import com.weltetra.scannersdk.model.CapabilityLabelKind;
import com.weltetra.scannersdk.model.CapabilityValueKind;
import com.weltetra.scannersdk.model.ScanTextCharset;
import com.weltetra.scannersdk.model.SessionInitializationStage;
import com.weltetra.scannersdk.model.SettingCodeSymbology;

public abstract class SwitchMaps {

    /**
     * Indexed by SessionInitializationStage ordinal; each entry is that constant's case number, or
     * 0 for a constant with no case.
     */
    public static final int[] $SwitchMap$com$weltetra$scannersdk$model$SessionInitializationStage;

    public static final int[] $SwitchMap$com$weltetra$scannersdk$model$CapabilityValueKind;

    public static final int[] $SwitchMap$com$weltetra$scannersdk$model$SettingCodeSymbology;

    public static final int[] $SwitchMap$com$weltetra$scannersdk$model$CapabilityLabelKind;

    public static final int[] $SwitchMap$com$weltetra$scannersdk$model$ScanTextCharset;

    static {
        // The array is sized from values().length, so every ordinal of the loaded enum fits; for
        // example, if STARTED has ordinal 0, then stageMap[0] becomes 1.
        int[] stageMap = new int[SessionInitializationStage.values().length];
        try {
            stageMap[SessionInitializationStage.STARTED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stageMap[SessionInitializationStage.READING_DEVICE_INFO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stageMap[SessionInitializationStage.READING_BATTERY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stageMap[SessionInitializationStage.READING_CAPABILITY_SUMMARY.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stageMap[SessionInitializationStage.READING_OPERATION_SUPPORT.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stageMap[SessionInitializationStage.COMPLETED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            stageMap[SessionInitializationStage.FAILED.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        // UNKNOWN takes case 8 here; how a switch treats it is decided where the table is read,
        // not in this class.
        try {
            stageMap[SessionInitializationStage.UNKNOWN.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        // The static field is assigned only after every entry has been tried, so it never refers
        // to a partly filled table.
        $SwitchMap$com$weltetra$scannersdk$model$SessionInitializationStage = stageMap;

        int[] valueKindMap = new int[CapabilityValueKind.values().length];
        try {
            valueKindMap[CapabilityValueKind.BOOLEAN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Case numbers follow the listed order, not the ordinals: UNKNOWN gets 3 before ENUM
            // gets 4, whatever ordinals these constants have.
            valueKindMap[CapabilityValueKind.BYTES_ASCII.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            valueKindMap[CapabilityValueKind.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            valueKindMap[CapabilityValueKind.ENUM.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            valueKindMap[CapabilityValueKind.UINT8.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            valueKindMap[CapabilityValueKind.UINT16.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            valueKindMap[CapabilityValueKind.ACTION.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            valueKindMap[CapabilityValueKind.COMPLEX.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            valueKindMap[CapabilityValueKind.CUSTOM.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            valueKindMap[CapabilityValueKind.OBJECT.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            valueKindMap[CapabilityValueKind.TEMPLATE.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$weltetra$scannersdk$model$CapabilityValueKind = valueKindMap;

        // The same pattern for setting-code symbologies, with UNKNOWN listed last as case 5.
        int[] symbologyMap = new int[SettingCodeSymbology.values().length];
        try {
            symbologyMap[SettingCodeSymbology.CODE128.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            symbologyMap[SettingCodeSymbology.QR_CODE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            symbologyMap[SettingCodeSymbology.DATA_MATRIX.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            symbologyMap[SettingCodeSymbology.PDF417.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            symbologyMap[SettingCodeSymbology.UNKNOWN.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$weltetra$scannersdk$model$SettingCodeSymbology = symbologyMap;

        // The seven label kinds, from DOMAIN to ENUM_VALUE, map to 1 through 7 in the order
        // listed.
        int[] labelKindMap = new int[CapabilityLabelKind.values().length];
        try {
            labelKindMap[CapabilityLabelKind.DOMAIN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            labelKindMap[CapabilityLabelKind.FAMILY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            labelKindMap[CapabilityLabelKind.SECTION.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            labelKindMap[CapabilityLabelKind.GROUP.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            labelKindMap[CapabilityLabelKind.SETTING.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            labelKindMap[CapabilityLabelKind.ACTION.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            labelKindMap[CapabilityLabelKind.ENUM_VALUE.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$weltetra$scannersdk$model$CapabilityLabelKind = labelKindMap;

        // The four text charsets map to 1 through 4; any other ScanTextCharset constant keeps 0 in
        // its slot.
        int[] charsetMap = new int[ScanTextCharset.values().length];
        try {
            charsetMap[ScanTextCharset.UTF_8.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            charsetMap[ScanTextCharset.GBK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            charsetMap[ScanTextCharset.US_ASCII.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            charsetMap[ScanTextCharset.ISO_8859_1.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$weltetra$scannersdk$model$ScanTextCharset = charsetMap;
    }
}
