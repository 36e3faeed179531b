/*
 * Fills NaN values with a cubic spline from Apache Commons Math, inside the pre/post cursor window
 * managed by the base class. interpolateNaN copies the non-NaN points into compact arrays, fits a
 * spline through them and writes the spline's values over the NaN entries in place. The
 * constructors require both cursors to be non-zero and to add up to at least three.
 */
package com.ibm.research.time_series.forecasting.transformation.interpolate;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public class OnlineSplineInterpolator extends AbtractInterpolatingInterpolator implements IOnlineInterpolator {
	private static final long serialVersionUID = -5388753720892121111L;
	/**
	 * The field is transient, so after deserialization it is null and is recreated lazily in
	 * interpolateNaN.
	 */
	private transient SplineInterpolator splineInterpolator = new SplineInterpolator();

	public OnlineSplineInterpolator() {
		this(3, 3);
	}

	public OnlineSplineInterpolator(int preCursor, int postCursor) {
		super(preCursor, postCursor);
		if (preCursor + postCursor < 3)
			throw new IllegalArgumentException("Interpolation must be done with at least 3 values");
		if (preCursor == 0 || postCursor == 0)
			throw new IllegalArgumentException("Both pre and post cursors must be non-zero");
	}

	@Override
	protected void interpolateNaN(long[] times, double[] values) {
		// The first pass counts the known values so the second pass can fill exactly sized arrays.
		int nCount = 0;
		for (int i = 0; i < times.length; i++)
			if (!Double.isNaN(values[i]))
				nCount += 1;
		double[] interpValues = new double[nCount];
		double[] interpTimes = new double[nCount];
		int p = 0;
		for (int i = 0; i < times.length; i++)
			if (!Double.isNaN(values[i])) {
				interpTimes[p] = times[i];
				interpValues[p] = values[i];
				p++;
			}

		if (splineInterpolator == null)
			splineInterpolator = new SplineInterpolator();
		// SplineInterpolator throws on fewer than three points or on times that do not strictly
		// increase, and fun.value throws for a NaN time outside the range of known times.
		PolynomialSplineFunction fun = splineInterpolator.interpolate(interpTimes, interpValues);

		for (int i = 0; i < times.length; i++)
			if (Double.isNaN(values[i]))
				values[i] = fun.value(times[i]);

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixing in the class name keeps this hash apart from other subclasses of the base that
		// have equal cursors.
		result = prime * result + OnlineSplineInterpolator.class.getName().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof OnlineSplineInterpolator))
			return false;
		return true;
	}

}
