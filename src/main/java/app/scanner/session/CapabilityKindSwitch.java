/*
 * Static lookup for switch statements on CapabilityValueKind: indexing by ordinal gives 1 for
 * BOOLEAN, 2 for BYTES_ASCII and 0 for any other kind.
 */
package app.scanner.session;

import com.weltetra.scannersdk.model.CapabilityValueKind;

public abstract class CapabilityKindSwitch {
    public static final int[] $SwitchMap$com$weltetra$scannersdk$model$CapabilityValueKind;

    static {
        // Maps enum ordinals to switch case numbers.
        int[] map = new int[CapabilityValueKind.values().length];
        // Catching NoSuchFieldError keeps class initialization going if a constant is absent at
        // runtime; that kind's slot stays 0.
        try {
            map[CapabilityValueKind.BOOLEAN.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[CapabilityValueKind.BYTES_ASCII.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$weltetra$scannersdk$model$CapabilityValueKind = map;
    }
}
