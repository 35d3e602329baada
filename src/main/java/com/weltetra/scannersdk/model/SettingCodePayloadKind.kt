package com.weltetra.scannersdk.model

/**
 * Whether a setting code carries a fixed payload or a template filled with a value. Unknown
 * values fall back to UNKNOWN.
 */
enum class SettingCodePayloadKind(val value: Int) {
    UNKNOWN(0),
    STATIC(1),
    TEMPLATE(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): SettingCodePayloadKind = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
