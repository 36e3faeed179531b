/*
 * Clamps each value passed to transform or untransform into the closed range [lower, upper], and
 * returns NaN unchanged. Both bounds start infinite, so a fresh instance passes values through as
 * they are. initializeFromArguments reads up to two numbers. getInitializationArguments writes
 * both bounds back as text; for Bound(0) that is "0.0" and "Infinity".
 */
package com.ibm.research.time_series.forecasting.transformation.unary;

import com.ibm.research.time_series.forecasting.transformation.AbstractParsableDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;

/**
 * Clamps values, and the untransformed forecasts, into [lower, upper]. Bound([lower[,upper]]);
 * a missing bound is unbounded, so Bound(0) keeps forecasts from going negative.
 */
public class BoundTransform extends AbstractParsableDataTransform implements IParsableOnlineDataTransform {
	private static final long serialVersionUID = -1130734744934640520L;

	public static final String ID = "Bound";

	private double lower = Double.NEGATIVE_INFINITY;
	private double upper = Double.POSITIVE_INFINITY;

	public BoundTransform() {
	}

	/**
	 * With lower 0 and upper 10, -3 becomes 0, 12 becomes 10 and 4 stays 4.
	 */
	private double bound(double value) {
		if (Double.isNaN(value))
			return value;
		return Math.min(upper, Math.max(lower, value));
	}

	@Override
	public TransformedData transform(long time, double value) {
		return new TransformedData(time, bound(value));
	}

	@Override
	public double untransform(long time, double value) {
		return bound(value);
	}

	@Override
	public String getParseID() {
		return ID;
	}

	@Override
	public String[] getInitializationArguments() {
		return new String[] { Double.toString(lower), Double.toString(upper) };
	}

	@Override
	public IParsableOnlineDataTransform initializeFromArguments(String[] args) {
		validateArgumentCount(args, 0, 2);
		// An empty first argument keeps the lower bound open, so an upper bound can be given
		// alone: the arguments "" and "5" give (-Infinity, 5].
		if (args != null && args.length > 0 && !args[0].isEmpty())
			lower = parseDouble(args[0]);
		if (args != null && args.length > 1)
			upper = parseDouble(args[1]);
		// This check runs after both bounds are assigned. Equal bounds pass it and pin every
		// non-NaN value to that one number.
		if (lower > upper)
			throw new com.ibm.research.time_series.forecasting.util.parsing.ParseException(
					ID + ": lower bound " + lower + " is above upper bound " + upper);
		return this;
	}

	@Override
	public BoundTransform clone() {
		return (BoundTransform) super.clone();
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(lower) + Double.hashCode(upper);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		BoundTransform o = (BoundTransform) obj;
		// Double.compare treats NaN as equal to NaN and keeps 0.0 apart from -0.0, which agrees
		// with Double.hashCode in hashCode.
		return Double.compare(lower, o.lower) == 0 && Double.compare(upper, o.upper) == 0;
	}
}
