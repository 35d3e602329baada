/*
 * Holds the label lookup for DataRuleKind and the byte-length checks for rule arguments.
 * localizedLabel defers to RuntimeDataRuleKindLabels, and the package table gives a key and
 * default text for each kind. Each validate helper either returns its input unchanged or throws
 * IllegalArgumentException with a message naming the limit.
 */
package com.weltetra.scannersdk.model;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class DataRuleKt {
    static final Map<DataRuleKind, DataRuleKindLabel> fallbackDataRuleKindLabels = MapsKt.mapOf(new Pair(DataRuleKind.SUFFIX, new DataRuleKindLabel("nsdk.data_rule_command_kind.suffix", "Suffix")), new Pair(DataRuleKind.PREFIX, new DataRuleKindLabel("nsdk.data_rule_command_kind.prefix", "Prefix")), new Pair(DataRuleKind.HIDE_END, new DataRuleKindLabel("nsdk.data_rule_command_kind.hide_end", "Hide End")), new Pair(DataRuleKind.HIDE_MIDDLE, new DataRuleKindLabel("nsdk.data_rule_command_kind.hide_middle", "Hide Middle")), new Pair(DataRuleKind.HIDE_START, new DataRuleKindLabel("nsdk.data_rule_command_kind.hide_start", "Hide Start")), new Pair(DataRuleKind.REPLACE, new DataRuleKindLabel("nsdk.data_rule_command_kind.replace", "Replace")));

    public static final DataRuleKindLabel localizedLabel(DataRuleKind kind) {
        Intrinsics.checkNotNullParameter(kind, "<this>");
        return RuntimeDataRuleKindLabels.INSTANCE.getLabel(kind);
    }

    /**
     * Accepts 1 to 10 bytes and returns the same array; name is used only in the message, so an
     * 11-byte array throws with the 10-byte limit text.
     */
    static final byte[] validateAffix(byte[] bytes, String name) {
        if (bytes.length == 0) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        if (bytes.length > 10) {
            throw new IllegalArgumentException(name + " supports at most 10 bytes");
        }
        return bytes;
    }

    /**
     * Inclusive range of 1 to 255: 0 and 256 throw, and 255 returns normally; nothing is returned,
     * so success is just the absence of an exception.
     */
    static final void validateByteValue(int value, String name) {
        if (1 <= value && 255 >= value) {
            return;
        }
        throw new IllegalArgumentException(name + " must be in range 1-255");
    }

    /**
     * Checks the source alone; validateReplaceTarget adds the combined source-plus-target limit.
     */
    static final byte[] validateReplaceSource(byte[] source) {
        if (source.length == 0) {
            throw new IllegalArgumentException("replace source must not be empty");
        }
        if (source.length <= 6) {
            return source;
        }
        throw new IllegalArgumentException("replace source supports at most 6 bytes");
    }

    static final byte[] validateReplaceTarget(byte[] source, byte[] target) {
        if (target.length > 5) {
            throw new IllegalArgumentException("replace target supports at most 5 bytes");
        }
        // Combined cap: a 4-byte source allows at most a 2-byte target, and a 6-byte source allows
        // only an empty target, which this method accepts.
        if (source.length + target.length > 6) {
            throw new IllegalArgumentException("replace source and target support at most 6 bytes total");
        }
        return target;
    }
}
