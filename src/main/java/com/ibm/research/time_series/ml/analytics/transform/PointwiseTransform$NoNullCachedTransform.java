/*
 * Caches delegate results, rejects null input and never stores a null result, so a null answer is
 * computed again on every call.
 */
package com.ibm.research.time_series.ml.analytics.transform;

/**
 * Cache the transform but does not allow the saving of an null value
 */
public class PointwiseTransform$NoNullCachedTransform<A, B> extends PointwiseTransform$CachedTransform<A, B> {

    private static final long serialVersionUID = 1174871858446717803L;

    public PointwiseTransform$NoNullCachedTransform(PointwiseTransform<A, B> delegate) {
        super(delegate);
    }

    @Override
    public B transform(final A input) {
        if (null == input) {
            throw new NullPointerException("The input cannot be null");
        } else if (cache.containsKey(input)) {
            return cache.get(input);
        } else {
            synchronized (this) {
                if (cache.containsKey(input)) {
                    return cache.get(input);
                } else {
                    final B retval = delegate.transform(input);

                    // Null results are returned but left out of the cache.
                    if (null != retval) {
                        cache.put(input, retval);
                    }

                    return retval;
                }
            }
        }
    }
}
