/*
 * Maps a numeric transport value back to its TransportType by a linear search over the enum
 * entries.
 */
package app.scanner.session;

import com.weltetra.scannersdk.TransportType;

import java.util.Iterator;


public final class TransportTypeLookup {

    // Returns the transport whose numeric value matches, falling back to BLE GATT.
    public static TransportType fromValue(int value) {
        // Entries are checked in declaration order and the first match wins. After the loop,
        // element is null only when nothing matched, for example for an unknown value such as -1.
        Iterator iterator = TransportType.getEntries().iterator();
        Object element;
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }
            element = iterator.next();
        } while (((TransportType) element).getValue() != value);
        TransportType transportType = (TransportType) element;
        if (transportType == null) {
            transportType = TransportType.BLE_GATT;
        }
        return transportType;
    }
}
