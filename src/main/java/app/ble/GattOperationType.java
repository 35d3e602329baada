package app.ble;

/** The kind of GATT write that holds the single operation slot. */
public enum GattOperationType {
    CHARACTERISTIC,
    DESCRIPTOR
}
