package com.ibm.research.time_series.ml.analytics.transform;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An abstract base class for all transform functions.
 *
 * @param <A>    the input data for the transform
 * @param <B>    the output data for the transform
 */
public abstract class PointwiseTransform<A, B> implements Serializable, Cloneable {

    /** Default serial version ID */
    private static final long serialVersionUID = -1756686253334118268L;

    /**
     * Transform the given data from one type to its after transformed type.
     *
     * @param input    the input value
     * @return the transformed value
     */
    public abstract B transform(final A input);

    /**
     * Create a copy of this transform.
     * 
     * @return the transform function.
     */
    public abstract PointwiseTransform<A, B> clone();

    /**
     * Chain this transform to another transform
     *
     * @param transform    the transform to perform after this transform
     * @return the chained transform
     */
    public <C> PointwiseTransform<A, C> chain(final PointwiseTransform<B, C> transform) {
        // Wraps rather than flattens, so repeated chaining nests: a.chain(b).chain(c) holds (a ->
        // b) as its first link.
        return new PointwiseTransform$ChainedTransform<>(this, transform);
    }

    /**
     * Cache the results of this transform in the given map
     * @param startingCache  the map holding the cached values
     * @return the cached transform
     */
    public PointwiseTransform<A, B> cache(Map<A, B> startingCache) {
        // The map is used directly, so entries added later are visible through it. A map that
        // evicts, such as LRUCache, bounds memory. Null results are stored.
        return new PointwiseTransform$CachedTransform<>(this, startingCache);
    }

    public PointwiseTransform<A, B> cache() {
        // Unbounded: holds one entry per distinct input ever seen.
        return cache(new HashMap<A, B>());
    }

    /**
     * Rejects null input and does not store null results, so those are recomputed.
     */
    public PointwiseTransform<A, B> cacheNoNull() {
        return new PointwiseTransform$NoNullCachedTransform<>(this);
    }

    /**
     * Cache the value of the transform
     *
     * @param capacity  the max size of the cache
     * @return the cached, pointwise transform (LRU implementation)
     */
    public PointwiseTransform<A, B> cache(final int capacity) {
        // Bounded: at most capacity entries are kept, and the least recently used go first.
        return cache(new LRUCache<A, B>(capacity));
    }
}
