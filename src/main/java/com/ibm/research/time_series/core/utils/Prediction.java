/*
 * Carries a forecast value, its lower and upper bounds and an error as one immutable record. The
 * constructor stores the values without checking them against each other, so the bounds need not
 * enclose the value.
 */
package com.ibm.research.time_series.core.utils;

import java.io.Serializable;

/**
 * A forecast value with its prediction bounds and error.
 */
public class Prediction<T> implements Serializable {
	private static final long serialVersionUID = 5306440432519862409L;
	private final T value;
	private final T lowerBound;
	private final T upperBound;
	private final double error;

	public Prediction(T value, T lowerBound, T upperBound, double error) {
		this.value = value;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.error = error;
	}

	public T getValue() {
		return value;
	}

	public T getLowerBound() {
		return lowerBound;
	}

	public T getUpperBound() {
		return upperBound;
	}

	public double getError() {
		return error;
	}

	@Override
	public String toString() {
		return "(value=" + value + ", lower=" + lowerBound + ", upper=" + upperBound + ", error=" + error + ")";
	}
}
