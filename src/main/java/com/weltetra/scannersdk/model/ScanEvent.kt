/*
 * Immutable record of one scan, holding a millisecond timestamp, an integer barcode type, the
 * text, and both text and raw byte arrays.
 */
package com.weltetra.scannersdk.model

data class ScanEvent(
    val timestampMs: Long,
    val barcodeType: Int,
    val text: String,
    val textBytes: ByteArray,
    val rawBytes: ByteArray
)
