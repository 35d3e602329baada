/*
 * Defines the rules that can be applied to byte data, each a case of one sealed interface:
 * replacing a byte sequence, setting a prefix or suffix, or hiding a span at the start, middle or
 * end. Every constructor passes its arguments to validation helpers from DataRuleKt before storing
 * them, so checks happen when a rule is built. The array-backed rules copy bytes in and out and
 * compare by content. The companion object offers factory functions, with string overloads that
 * encode text as US-ASCII.
 */
package com.weltetra.scannersdk.model

import com.weltetra.scannersdk.model.DataRuleKt.validateAffix
import com.weltetra.scannersdk.model.DataRuleKt.validateByteValue
import com.weltetra.scannersdk.model.DataRuleKt.validateReplaceSource
import com.weltetra.scannersdk.model.DataRuleKt.validateReplaceTarget
import java.nio.charset.StandardCharsets

public sealed interface DataRule {
    public class Replace(
        source: ByteArray,
        target: ByteArray,
    ) : DataRule {
        /**
         * The validated array is copied, so later changes the caller makes to the array it passed
         * cannot alter the rule.
         */
        private val sourceValue: ByteArray = validateReplaceSource(source).copyOf()
        /**
         * The target check receives the already validated source, so it can judge the target
         * against it; this depends on sourceValue being declared, and so initialised, first.
         */
        private val targetValue: ByteArray = validateReplaceTarget(sourceValue, target).copyOf()

        /**
         * Returns a new copy on each call, so the stored bytes stay unchanged whatever the caller
         * does with the result.
         */
        public fun getSource(): ByteArray = sourceValue.copyOf()

        public fun getTarget(): ByteArray = targetValue.copyOf()

        /**
         * Compares by array content, because ByteArray equality is by reference; two rules built
         * from separate arrays holding the same bytes are equal.
         */
        override fun equals(other: Any?): Boolean {
            return other is Replace &&
                sourceValue.contentEquals(other.sourceValue) &&
                targetValue.contentEquals(other.targetValue)
        }

        /**
         * Combines the content hashes, matching what equals compares, so equal rules hash alike.
         */
        override fun hashCode(): Int {
            var result = sourceValue.contentHashCode()
            result = 31 * result + targetValue.contentHashCode()
            return result
        }

        override fun toString(): String =
            "Replace(source=${sourceValue.contentToString()}, target=${targetValue.contentToString()})"
    }

    public class SetPrefix(
        bytes: ByteArray,
    ) : DataRule {
        private val value: ByteArray = validateAffix(bytes, "prefix").copyOf()

        public fun getBytes(): ByteArray = value.copyOf()

        override fun equals(other: Any?): Boolean {
            return other is SetPrefix && value.contentEquals(other.value)
        }

        override fun hashCode(): Int = value.contentHashCode()

        override fun toString(): String = "SetPrefix(bytes=${value.contentToString()})"
    }

    public class SetSuffix(
        bytes: ByteArray,
    ) : DataRule {
        private val value: ByteArray = validateAffix(bytes, "suffix").copyOf()

        public fun getBytes(): ByteArray = value.copyOf()

        override fun equals(other: Any?): Boolean {
            return other is SetSuffix && value.contentEquals(other.value)
        }

        override fun hashCode(): Int = value.contentHashCode()

        override fun toString(): String = "SetSuffix(bytes=${value.contentToString()})"
    }

    /**
     * Unlike the array-backed rules, this can be a data class, because its Int field compares by
     * value.
     */
    public data class HideStart(
        public val length: Int,
    ) : DataRule {
        init {
            validateByteValue(length, "length")
        }
    }

    public data class HideMiddle(
        public val start: Int,
        public val length: Int,
    ) : DataRule {
        init {
            validateByteValue(start, "start")
            validateByteValue(length, "length")
        }
    }

    public data class HideEnd(
        public val length: Int,
    ) : DataRule {
        init {
            validateByteValue(length, "length")
        }
    }

    public companion object {
        public fun replace(
            source: ByteArray,
            target: ByteArray,
        ): DataRule = Replace(source, target)

        public fun replace(
            source: String,
            target: String,
        ): DataRule = Replace(
            source = source.toByteArray(StandardCharsets.US_ASCII),
            target = target.toByteArray(StandardCharsets.US_ASCII),
        )

        public fun prefix(bytes: ByteArray): DataRule = SetPrefix(bytes)

        /**
         * Characters outside ASCII are encoded as the replacement byte '?', so text such as "é"
         * becomes the single byte 0x3F rather than causing an error.
         */
        public fun prefix(text: String): DataRule = SetPrefix(text.toByteArray(StandardCharsets.US_ASCII))

        public fun suffix(bytes: ByteArray): DataRule = SetSuffix(bytes)

        public fun suffix(text: String): DataRule = SetSuffix(text.toByteArray(StandardCharsets.US_ASCII))

        public fun hideStart(length: Int): DataRule = HideStart(length)

        public fun hideMiddle(
            start: Int,
            length: Int,
        ): DataRule = HideMiddle(start, length)

        public fun hideEnd(length: Int): DataRule = HideEnd(length)
    }
}
