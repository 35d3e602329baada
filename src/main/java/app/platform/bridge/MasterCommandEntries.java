package app.platform.bridge;

/**
 * Hash helpers shared by the generated value types.
 */
public abstract class MasterCommandEntries {

    /**
     * One step of a data-class hash: adds the string's hash to the running value, then multiplies,
     * e.g. combineHash("a", 0, 31) is 97 * 31.
     */
    public static int combineHash(String value, int accumulator, int multiplier) {
        return (accumulator + value.hashCode()) * multiplier;
    }
}
