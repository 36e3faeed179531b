package com.ibm.research.time_series.ml.analytics.transform;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to cache pointwise transform calls.
 *
 * @param <A>    the before transform type
 * @param <B>    the after transform type
 */
public class PointwiseTransform$CachedTransform<A, B> extends PointwiseTransform<A, B> {

    /** Default serial version ID */
    private static final long serialVersionUID = -2127793183456521846L;

    /** The delegate transform */
    protected PointwiseTransform<A, B> delegate;

    /** The cache for the values */
    protected Map<A, B> cache;

    /**
     * Construct a new cache with an empty starting cache
     * @param delegate   the cached pointwise transform
     */
    public PointwiseTransform$CachedTransform(PointwiseTransform<A, B> delegate) {
        this(delegate, new HashMap<A, B>());
    }

    /**
     * Construct a new cache with the given starting cache
     * @param delegate   the cached pointwise transform
     * @param cache      the start cache
     */
    public PointwiseTransform$CachedTransform(PointwiseTransform<A, B> delegate, Map<A, B> cache) {
        this.delegate = delegate;
        this.cache = cache;
    }

    @Override
    public PointwiseTransform<A, B> clone() {
        // Returns a copy of the delegate alone, so the cache and its wrapper are not carried over.
        return this.delegate.clone();
    }

    @Override
    public B transform(final A input) {
        // containsKey rather than a null check on get, so a cached null result still counts as a
        // hit. Hits also take the lock, since the cache map may not be safe for concurrent use.
        synchronized (this) {
            if (cache.containsKey(input)) {
                return cache.get(input);
            } else {
                // The delegate runs while holding the lock, so misses on one instance run one
                // at a time.
                final B retval = delegate.transform(input);
                cache.put(input, retval);

                return retval;
            }
        }
    }
}
