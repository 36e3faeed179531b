package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space;

/**
 * Specifies an initial value for the search. The initial parameter is returned from the {@link #next()} method on the
 * first call.
 *
 * @param <I> the parameter type
 * @param <O> the output type
 */
public final class ConvergentSearchWithInitialValue<I, O> implements ConvergentSearchMethod<I, O> {
	private final ConvergentSearchMethod<I, O> delegate;

	private final I initialValue;

	private boolean firstRun = true;

	public ConvergentSearchWithInitialValue(I initialValue, ConvergentSearchMethod<I, O> delegate) {
		if (initialValue == null) {
			throw new IllegalArgumentException("The initial value cannot be null");
		}
		if (delegate == null) {
			throw new IllegalArgumentException("The delegate search cannot be null");
		}

		this.initialValue = initialValue;
		this.delegate = delegate;
	}

	public final boolean isFirstRun() {
		return firstRun;
	}

	@Override
	public final boolean hasNext() {
		if (firstRun) {
			return true;
		}

		return delegate.hasNext();
	}

	@Override
	public final I next() {
		if (firstRun) {
			return initialValue;
		}

		return delegate.next();
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException("Removal of parameter values is not allowed");
	}

	@Override
	public final void update(I parameter, O metric) {
		if (firstRun) {
			firstRun = false;
			return;
		}

		delegate.update(parameter, metric);
	}

	@Override
	public final boolean isConverged() {
		if (firstRun) {
			return false;
		}
		return delegate.isConverged();
	}
}
