package unnamed;

/**
 * This interface provides methods with specific
 * knowledge about how to map a timestamp to a bucket
 *
 */
public interface TimeBucketer {

    /**
     * Maps a timestamp to a bucket
     *
     * @param timestamp
     *        The timestamp in milliseconds
     * @return
     *        The bucket for the given timestamp
     */
    int getBucket(final long timestamp);

    /**
     * Timestamps are long milliseconds but buckets are int, so bucket indices must fit in int
     * range.
     */
    long getBucketWidth();

    boolean isMatch(long timestamp);

}
