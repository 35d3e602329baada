package com.weltetra.scannersdk.model;

import F0.d_2;

import P0.e_2;
import P0.h_2;

import U0.g_2;
import U0.o_2;

import e1.a_2;

import java.util.Iterator;
import java.util.Set;

/**
 * Each module answers to its index digit and to its own name. Both strings must stay unique across
 * modules, because fromProtocolValue returns the first module that matches.
 */
public enum DecoderModule {
    SE4750(a_2.K("0", "SE4750")),
    NTC06H(a_2.K("1", "NTC06H")),
    EX25XX(a_2.K("2", "EX25XX")),
    NT280H(a_2.K("3", "NT280H")),
    NT212X(a_2.K("4", "NT212X")),
    N4680X(a_2.K("5", "N4680X"));

    public static final Companion Companion = new Companion(null);

    private final Set<String> protocolValues;

    public static J0.a_2 getEntries() {
        return $ENTRIES;
    }

    public final Set<String> getProtocolValues() {
        return this.protocolValues;
    }

    private static final J0.a_2 $ENTRIES = a_2.y(values());

    DecoderModule(Set<String> protocolValues) {
        this.protocolValues = protocolValues;
    }

    public static final class Companion {
        public Companion(e_2 marker) {
            this();
        }

        private Companion() {
        }

        // Trims the value and strips surrounding quotes before matching it against each module's protocol values.
        public final DecoderModule fromProtocolValue(String value) {
            h_2.e(value, "value");
            String trimmed = g_2.m0(value).toString();
            h_2.e(trimmed, "<this>");
            if (trimmed.startsWith("\"")) {
                trimmed = trimmed.substring(1);
                h_2.d(trimmed, "substring(...)");
            }
            if (trimmed.endsWith("\"")) {
                trimmed = trimmed.substring(0, trimmed.length() - 1);
                h_2.d(trimmed, "substring(...)");
            }
            d_2 entries = (d_2) DecoderModule.getEntries();
            entries.getClass();
            F0.a_2 entryIterator = new F0.a_2(entries);
            while (true) {
                if (!entryIterator.hasNext()) {
                    // If no module's protocol values match, the result is null rather than a
                    // default module.
                    return null;
                }
                Object next = entryIterator.next();
                Set<String> protocolValues = ((DecoderModule) next).getProtocolValues();
                String str = trimmed;
                if (protocolValues.isEmpty()) {
                    continue;
                } else {
                    Iterator<String> it = protocolValues.iterator();
                    while (it.hasNext()) {
                        // The inner loop returns on the first matching value, and modules are
                        // tried in declaration order.
                        if (o_2.b0(it.next(), str)) {
                            return (DecoderModule) next;
                        }
                    }
                }
            }
        }
    }
}
