package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * ParameterSearchSpace implementation backed by a fixed list of parameter values.
 * 
 * @param <T> the parameter type
 */
public final class ListBackedParameterSearchSpace<T> implements ParameterSearchSpace<T> {
    private final Iterator<T> iterator;

    /**
     * Initializes a list-backed parameter search to iterate over the specified values.
     * 
     * @param parameters the parameter values
     * @throws NullPointerException if the value list is {@code null}
     */
    public ListBackedParameterSearchSpace(List<T> parameters) {
        if (parameters == null) {
            throw new NullPointerException("The value list cannot be null");
        }

        // Defensive copy to prevent modification; then, permit only iteration over the values to prevent removal
        List<T> parametersCopy = Collections.unmodifiableList(new ArrayList<>(parameters));
        this.iterator = parametersCopy.iterator();
    }

    @Override
    public final boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public final T next() {
        return iterator.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Parameter removal is not allowed");
    }
}
