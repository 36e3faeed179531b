/*
 * Wraps an iterable of Double observations so that each call to iterator() hands a new iterator
 * from the delegate to a MaskedIterator, which is built through a raw type.
 */
package com.ibm.research.time_series.ml.data.iterable;

import com.ibm.research.time_series.core.observation.Observation;

import java.util.Iterator;

import unnamed.MaskedIterator;

/**
 * An <code>Iterable</code> wrapping a delegate <code>Iterable</code> of observations to handle missing data elements.
 *
 */
public final class MissingDataFilter implements Iterable<Observation<Double>> {
	
	private final Iterable<Observation<Double>> delegate;
	
	public MissingDataFilter(Iterable<Observation<Double>> delegate) {
		// The delegate is checked once here, so iterator() can call it later without a null check.
		if(delegate==null) throw new NullPointerException("The delegate iterable cannot be null");
		this.delegate = delegate;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public final Iterator<Observation<Double>> iterator() {
		// Each call builds a new wrapper around a new delegate iterator, so the filter can be
		// walked again whenever the delegate can.
		return new MaskedIterator(delegate.iterator());
	}
}
