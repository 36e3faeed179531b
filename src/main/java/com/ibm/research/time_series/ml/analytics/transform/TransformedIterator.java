package com.ibm.research.time_series.ml.analytics.transform;

import java.util.Iterator;

/**
 * An iterator that transforms the elements
 *
 * @param <A>    the type of the element prior to the transform
 * @param <B>    the type of the element after the transform
 */
public class TransformedIterator<A, B> implements Iterator<B> {
    private final PointwiseTransform<A, B> transform;
    private final Iterator<A> iterator;

    public TransformedIterator(PointwiseTransform<A, B> transform, Iterator<A> iterator) {
        this.transform = transform;
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public B next() {
        // The transform runs on every next() call. Its exceptions and the source's
        // NoSuchElementException pass through.
        return transform.transform(iterator.next());
    }

    @Override
    public void remove() {
        // Removes the source element behind the last value returned.
        iterator.remove();
    }
 }
