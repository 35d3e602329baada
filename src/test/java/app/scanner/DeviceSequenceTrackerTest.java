/*
 * Tests that DeviceSequenceTracker accepts a device's sequence number only while it moves forward,
 * keeping a separate count for each device ID.
 */
package app.scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceSequenceTrackerTest {
    private final DeviceSequenceTracker tracker = new DeviceSequenceTracker();

    @Test
    public void acceptsZeroUntilASequenceThenOnlyHigherOnesPerDevice() {
        assertTrue(tracker.updateSequence("A", 0));
        assertTrue(tracker.updateSequence("A", 0));
        assertTrue(tracker.updateSequence("A", 5));
        // Once 5 has been seen, zero is no longer a start value that may repeat.
        assertFalse(tracker.updateSequence("A", 0));
        assertFalse(tracker.updateSequence("A", 5));
        assertFalse(tracker.updateSequence("A", 4));
        assertTrue(tracker.updateSequence("A", 6));
        // Another device keeps its own count.
        assertTrue(tracker.updateSequence("B", 1));
        assertFalse(tracker.updateSequence("A", 6));
    }

    @Test
    public void comparesSequencesUnsigned() {
        assertTrue(tracker.updateSequence("A", Long.MAX_VALUE));
        // Compared unsigned, Long.MIN_VALUE is 2^63, one above Long.MAX_VALUE. -1 is 2^64 - 1, the
        // largest value, so nothing after it can be higher.
        assertTrue(tracker.updateSequence("A", Long.MIN_VALUE));
        assertTrue(tracker.updateSequence("A", -1L));
        assertFalse(tracker.updateSequence("A", 1L));
    }
}
