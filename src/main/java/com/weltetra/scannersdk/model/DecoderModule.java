/*
 * Identifies decoder modules and turns a protocol string into one. Each constant holds a set of
 * accepted strings: a digit and the module's own name. Companion.fromProtocolValue normalizes the
 * input, walks the constants in declaration order, and returns the first whose set holds a
 * case-insensitive match, or null if none does.
 */
package com.weltetra.scannersdk.model;

import kotlin.collections.SetsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import java.util.Iterator;
import java.util.Set;

public enum DecoderModule {
    SE4750(SetsKt.setOf("0", "SE4750")),
    NTC06H(SetsKt.setOf("1", "NTC06H")),
    EX25XX(SetsKt.setOf("2", "EX25XX")),
    NT280H(SetsKt.setOf("3", "NT280H")),
    NT212X(SetsKt.setOf("4", "NT212X")),
    N4680X(SetsKt.setOf("5", "N4680X"));

    public static final Companion Companion = new Companion(null);

    /**
     * Accepted spellings for this module; each set has two entries, and no string appears in two
     * sets, so at most one module can match.
     */
    private final Set<String> protocolValues;

    public static EnumEntries<DecoderModule> getEntries() {
        return $ENTRIES;
    }

    public final Set<String> getProtocolValues() {
        return this.protocolValues;
    }

    private static final EnumEntries<DecoderModule> $ENTRIES = EnumEntriesKt.enumEntries(values());

    DecoderModule(Set<String> protocolValues) {
        this.protocolValues = protocolValues;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        // Trims the value and strips surrounding quotes before matching it against each module's protocol values.
        public final DecoderModule fromProtocolValue(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            // Trimming happens before the quote checks, so whitespace outside the quotes does not
            // stop them being stripped.
            String normalized = StringsKt.trim((CharSequence) value).toString();
            Intrinsics.checkNotNullParameter(normalized, "<this>");
            // Each end loses at most one quote, checked independently, so a value with only a
            // leading quote still normalizes; whitespace inside the quotes is kept.
            if (normalized.startsWith("\"")) {
                normalized = normalized.substring(1);
                Intrinsics.checkNotNullExpressionValue(normalized, "substring(...)");
            }
            if (normalized.endsWith("\"")) {
                normalized = normalized.substring(0, normalized.length() - 1);
                Intrinsics.checkNotNullExpressionValue(normalized, "substring(...)");
            }
            EnumEntries<DecoderModule> entries = DecoderModule.getEntries();
            entries.getClass();
            Iterator<DecoderModule> entryIterator = entries.iterator();
            while (true) {
                if (!entryIterator.hasNext()) {
                    return null;
                }
                DecoderModule module = entryIterator.next();
                Set<String> protocolValues = module.getProtocolValues();
                if (protocolValues.isEmpty()) {
                    continue;
                } else {
                    Iterator<String> protocolValueIterator = protocolValues.iterator();
                    while (protocolValueIterator.hasNext()) {
                        // The comparison ignores case, so both nt280h and "3" (quotes included)
                        // return NT280H; an unmatched string falls through every module and yields
                        // null.
                        if (StringsKt.equals(protocolValueIterator.next(), normalized, true)) {
                            return module;
                        }
                    }
                }
            }
        }
    }
}
