package com.weltetra.scannersdk.model

/**
 * The ByteArray in bytes is what gets sent. booleanValue and textValue are only set by the
 * matching factory.
 */
data class CapabilityValue(
    val kind: CapabilityValueKind,
    val bytes: ByteArray,
    val booleanValue: Boolean? = null,
    val textValue: String? = null,
) {
    /**
     * The bytes a write sends: one byte, 1 or 0, for a BOOLEAN value, the text for a BYTES_ASCII
     * value, else a copy of bytes, which may be empty only for an ACTION.
     */
    fun encodeToBytes(): ByteArray {
        val flag = booleanValue
        val text = textValue
        return when {
            kind == CapabilityValueKind.BOOLEAN && flag != null -> byteArrayOf(if (flag) 1 else 0)
            kind == CapabilityValueKind.BYTES_ASCII && text != null -> text.toByteArray(Charsets.UTF_8)
            else -> {
                require(bytes.isNotEmpty() || kind == CapabilityValueKind.ACTION) { "capability value bytes must not be empty" }
                bytes.copyOf()
            }
        }
    }

    companion object {
        fun fromBoolean(value: Boolean): CapabilityValue =
            CapabilityValue(kind = CapabilityValueKind.BOOLEAN, bytes = byteArrayOf(if (value) 1 else 0), booleanValue = value)

        fun fromAsciiText(value: String): CapabilityValue =
            CapabilityValue(kind = CapabilityValueKind.BYTES_ASCII, bytes = value.toByteArray(Charsets.UTF_8), textValue = value)

        fun fromBytes(kind: CapabilityValueKind, bytes: ByteArray): CapabilityValue =
            CapabilityValue(kind = kind, bytes = bytes.copyOf())
    }
}
