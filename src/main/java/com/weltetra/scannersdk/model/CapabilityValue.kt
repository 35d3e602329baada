/*
 * Holds a capability value as raw bytes tagged with a kind, optionally with the boolean or text it
 * was built from.
 */
package com.weltetra.scannersdk.model

data class CapabilityValue(
    val kind: CapabilityValueKind,
    val bytes: ByteArray,
    val booleanValue: Boolean? = null,
    val textValue: String? = null,
) {
    companion object {
        /**
         * True is stored as the single byte 1 and false as 0.
         */
        fun fromBoolean(value: Boolean): CapabilityValue =
            CapabilityValue(kind = CapabilityValueKind.BOOLEAN, bytes = byteArrayOf(if (value) 1 else 0), booleanValue = value)

        /**
         * Encodes with UTF-8, so a non-ASCII character such as é becomes two bytes.
         */
        fun fromAsciiText(value: String): CapabilityValue =
            CapabilityValue(kind = CapabilityValueKind.BYTES_ASCII, bytes = value.toByteArray(Charsets.UTF_8), textValue = value)

        /**
         * Copies the array so later caller changes do not alter this value.
         */
        fun fromBytes(kind: CapabilityValueKind, bytes: ByteArray): CapabilityValue =
            CapabilityValue(kind = kind, bytes = bytes.copyOf())
    }
}
