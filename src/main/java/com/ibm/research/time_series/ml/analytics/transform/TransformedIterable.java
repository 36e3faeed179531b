package com.ibm.research.time_series.ml.analytics.transform;

import java.util.Iterator;

/**
 * An iterable that has every data point pass through a pointwise transform before it is returned
 *
 * @param <A>    the type of data before the transform
 * @param <B>    the type of data after the transform
 */
public class TransformedIterable<A, B> implements Iterable<B> {

    /** The data transform */
    private final PointwiseTransform<A, B> transform;

    /** The iterable to wrap */
    private final Iterable<A> iterable;
    
    /**
     * Construct a new transformed iterable
     * 
     * @param transform    the transform to apply
     * @param iterable     the underlying iterable
     */
    public TransformedIterable(PointwiseTransform<A, B> transform, Iterable<A> iterable) {
        // Both are kept by reference, so later changes to the source iterable show in new
        // iterations.
        this.transform = transform;
        this.iterable = iterable;
    }

    @Override
    public Iterator<B> iterator() {
        // Each iteration applies the transform anew per element and caches nothing. Reuse works
        // only as far as the underlying iterable allows.
        return new TransformedIterator<>(transform, iterable.iterator());
    }
}
