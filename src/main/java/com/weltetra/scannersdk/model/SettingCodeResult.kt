package com.weltetra.scannersdk.model

/**
 * A built setting code: the text to encode and the symbology to draw it in.
 */
data class SettingCodeResult(
    val text: String,
    val symbology: SettingCodeSymbology,
)
