/*
 * Immutable record of one time tick paired with two double values, set once through the
 * constructor.
 */
package unnamed;

public final class TimedDoublePair {
    public final long timeTick;
    public final double firstValue;
    public final double secondValue;

    public TimedDoublePair(long timeTick, double firstValue, double secondValue) {
        this.timeTick = timeTick;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }
}
