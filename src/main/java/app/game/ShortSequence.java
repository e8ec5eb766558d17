package app.game;

/**
 * Wrapper for a short array used in animation sequences.
 */
public final class ShortSequence {

    /**
     * In each entry, value / 100 selects the frame and value % 10 sets its hold ticks.
     */
    public short[] values;

    public ShortSequence(int capacity) {
        values = new short[capacity];
    }
}
