package com.weltetra.scannersdk.model

/**
 * Barcode symbology of a setting code. Unknown values fall back to UNKNOWN.
 */
enum class SettingCodeSymbology(val value: Int) {
    QR_CODE(1),
    CODE128(2),
    DATA_MATRIX(3),
    PDF417(4),
    UNKNOWN(0);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): SettingCodeSymbology = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
