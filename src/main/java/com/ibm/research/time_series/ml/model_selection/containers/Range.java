/*
 * Half-open numeric interval [min, max) whose constructor orders its two ends, so Range(5, 2)
 * stores min 2 and max 5.
 */
package com.ibm.research.time_series.ml.model_selection.containers;

public class Range {
	private final double min;
	private final double max;

	public Range(double min, double max) {
		this.min = Math.min(min, max);
		this.max = Math.max(min, max);
		// Checks the original arguments, so a NaN at either end is rejected even after the
		// ordering above.
		if (Double.isNaN(max) || Double.isNaN(min))
			throw new IllegalArgumentException("NaN values are not allowed");
	}

	public double mid() {
		return (min + max)/2;
	}

	public double maxExclusive() {
		return max;
	}

	public double minInclusive() {
		return min;
	}

	public double range() {
		return max - min;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Range range = (Range) o;

		// Double.compare treats -0.0 and 0.0 as different, matching the doubleToLongBits hash
		// below.
		if (Double.compare(range.min, min) != 0) return false;
		return Double.compare(range.max, max) == 0;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		temp = Double.doubleToLongBits(min);
		result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(max);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return "[" +  min + ", " +   max +
				')';
	}

	/**
	 * The lower end is inclusive and the upper exclusive: for [2, 5), contains(2) is true and
	 * contains(5) is false, and a range with min equal to max contains nothing.
	 */
	public boolean contains(double value) {
		return value >= min && value < max;
	}

	/**
	 * Smallest range covering both, including any gap between them: the union of [0, 1) and [3, 4)
	 * is [0, 4).
	 */
	public static Range union(Range r1, Range r2) {
		return new Range(Math.min(r1.min, r2.min), Math.max(r1.max, r2.max));
	}

}
