package app.scanner.session;

import com.weltetra.scannersdk.TransportType;

public final class TransportTypeLookup {

    // Returns the transport whose numeric value matches, falling back to BLE GATT.
    public static TransportType fromValue(int value) {
        // Linear scan over every entry: the first match wins, so duplicate values resolve to the
        // earlier entry.
        F0.d_2 entries = (F0.d_2) TransportType.getEntries();
        F0.a_2 iterator = new F0.a_2(entries);
        Object element;
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }
            element = iterator.next();
        } while (((TransportType) element).getValue() != value);
        TransportType transportType = (TransportType) element;
        // An unknown value yields BLE_GATT, never null.
        if (transportType == null) {
            transportType = TransportType.BLE_GATT;
        }
        return transportType;
    }
}
