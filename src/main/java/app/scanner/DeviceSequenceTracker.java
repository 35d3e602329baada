package app.scanner;

import java.util.LinkedHashMap;

/**
 * Tracks the last accepted sequence number per device.
 *
 * <p>A sequence of 0 is accepted only while no sequence has been recorded for the device; any other
 * sequence must be strictly greater (compared unsigned) than the last accepted one.
 */
public final class DeviceSequenceTracker {
  public final LinkedHashMap<String, Long> lastSequences = new LinkedHashMap<>();

  /**
   * A 0 is never stored, so repeated zeros pass until the first non-zero. Unsigned, so -1 ranks
   * highest. After 5, 6 passes and 5 fails.
   */
  public final synchronized boolean updateSequence(String deviceId, long sequence) {
    Long lastSequence = this.lastSequences.get(deviceId);
    if (sequence == 0) {
      return lastSequence == null;
    }
    if (lastSequence != null && Long.compareUnsigned(sequence, lastSequence) <= 0) {
      return false;
    }
    this.lastSequences.put(deviceId, sequence);
    return true;
  }
}
