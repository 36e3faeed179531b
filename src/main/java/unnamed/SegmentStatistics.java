/*
 * Immutable summary of a segment: observation count, value sum and tick range.
 */
package unnamed;

public final class SegmentStatistics {
    public final int count;
    public final double sum;
    public final long minTimeTick;
    public final long maxTimeTick;

    public SegmentStatistics(int count, double sum, long minTimeTick, long maxTimeTick) {
        this.count = count;
        this.sum = sum;
        this.minTimeTick = minTimeTick;
        this.maxTimeTick = maxTimeTick;
    }

    /**
     * Combines two summaries: (2, 5.0, 10, 20) merged with (3, 1.0, 5, 15) gives (5, 6.0, 5, 20).
     */
    public final SegmentStatistics merge(SegmentStatistics other) {
        return new SegmentStatistics(this.count + other.count, this.sum + other.sum, Math.min(this.minTimeTick, other.minTimeTick), Math.max(this.maxTimeTick, other.maxTimeTick));
    }
}
