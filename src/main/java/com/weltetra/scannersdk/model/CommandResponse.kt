/*
 * Carries a command response: text bytes with their reported full size, a hex form, an
 * acknowledgement flag and per-record bytes. UTF-8 strings are decoded when the object is built,
 * and the truncation flags compare received bytes with the full size.
 */
package com.weltetra.scannersdk.model

import java.nio.charset.Charset

data class CommandResponse(
    val textBytes: ByteArray,
    val textFullSize: Int = textBytes.size,
    val rawHex: String,
    val acknowledged: Boolean,
    val recordCount: Int,
    val recordBytes: List<ByteArray>,
    val recordsComplete: Boolean,
) {
    /**
     * Without textFullSize, the full size is taken as the received length, so the text never
     * counts as truncated.
     */
    constructor(
        textBytes: ByteArray,
        rawHex: String,
        acknowledged: Boolean,
        recordCount: Int,
        recordBytes: List<ByteArray>,
        recordsComplete: Boolean,
    ) : this(
        textBytes = textBytes,
        textFullSize = textBytes.size,
        rawHex = rawHex,
        acknowledged = acknowledged,
        recordCount = recordCount,
        recordBytes = recordBytes,
        recordsComplete = recordsComplete,
    )

    val textBytesComplete: Boolean = textBytes.size >= textFullSize

    /**
     * Both decoded values are built once at construction using UTF-8. decodeText and decodeRecords
     * allow another charset.
     */
    val text: String = decodeText(Charsets.UTF_8)

    val records: List<String> = decodeRecords(Charsets.UTF_8)

    /**
     * Set when fewer bytes arrived than reported, for example 8 of 20.
     */
    val textTruncated: Boolean = !textBytesComplete

    fun decodeText(charset: Charset): String = String(textBytes, charset)

    /**
     * Each record is decoded on its own, in list order.
     */
    fun decodeRecords(charset: Charset): List<String> =
        recordBytes.map { record -> String(record, charset) }
}
