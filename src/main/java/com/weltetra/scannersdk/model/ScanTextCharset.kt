package com.weltetra.scannersdk.model

import java.nio.charset.Charset

/**
 * Host-side charset used to decode the text bytes of a scan.
 */
enum class ScanTextCharset(val charset: Charset) {
    UTF_8(Charsets.UTF_8),
    GBK(Charset.forName("GBK")),
    US_ASCII(Charsets.US_ASCII),
    ISO_8859_1(Charsets.ISO_8859_1),
}
