/*
 * Builds two lookup tables that map the enum ordinals of TransportIssue and TransportType to small
 * case numbers starting at 1, for switch statements over those enums. Each array is sized to the
 * enum's value count at run time, so any ordinal not assigned below keeps 0, which matches no
 * case.
 */
package app.scanner;

import com.weltetra.scannersdk.TransportType;
import com.weltetra.scannersdk.model.TransportIssue;

/** Ordinal lookup tables for switches over TransportIssue and TransportType. */
public abstract class SwitchMaps {
  public static final int[] $SwitchMap$com$weltetra$scannersdk$model$TransportIssue;
  public static final int[] $SwitchMap$com$weltetra$scannersdk$TransportType;

  static {
    int[] issues = new int[TransportIssue.values().length];
    // Each assignment sits in its own try, so a constant missing from the enum at run time raises
    // NoSuchFieldError, leaves only that slot at 0, and still lets the later entries fill in.
    try {
      issues[TransportIssue.BLE_SERVICE_DISCOVERY_START_FAILED.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.BLE_SERVICE_DISCOVERY_FAILED.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.BLE_NOTIFY_SERVICE_MISSING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.BLE_NOTIFY_CHARACTERISTIC_MISSING.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.BLE_NOTIFICATION_ENABLE_FAILED.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.BLE_NOTIFY_DESCRIPTOR_MISSING.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.BLE_NOTIFY_DESCRIPTOR_WRITE_FAILED.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.CONNECTION_TIMEOUT.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.BLE_GATT_FAILURE.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.PLATFORM_ERROR.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
    }
    try {
      issues[TransportIssue.UNKNOWN.ordinal()] = 11;
    } catch (NoSuchFieldError e) {
    }
    $SwitchMap$com$weltetra$scannersdk$model$TransportIssue = issues;
    // The type table follows the same pattern, with BLE_GATT mapped to 1 through SPP_CLASSIC
    // mapped to 4, and both fields are set once in this static block.
    int[] types = new int[TransportType.values().length];
    try {
      types[TransportType.BLE_GATT.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      types[TransportType.USB_HID.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      types[TransportType.USB_SERIAL.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      types[TransportType.SPP_CLASSIC.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    $SwitchMap$com$weltetra$scannersdk$TransportType = types;
  }
}
