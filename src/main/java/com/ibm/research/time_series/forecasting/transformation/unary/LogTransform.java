/*
 * Maps each value v to ln(v + shift) and maps forecasts back with exp(value) - shift. The two are
 * inverse wherever v + shift > 0; with shift 1, the value 0 goes to 0 and back to 0.
 * initializeFromArguments reads at most one argument, where empty or absent means 0.
 * getInitializationArguments writes the shift back as a single argument.
 */
package com.ibm.research.time_series.forecasting.transformation.unary;

import com.ibm.research.time_series.forecasting.transformation.AbstractParsableDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;

/**
 * Natural logarithm of the value plus a shift; untransform is exp(value) - shift. Log([shift]).
 */
public class LogTransform extends AbstractParsableDataTransform implements IParsableOnlineDataTransform {
	private static final long serialVersionUID = -6018416357446432150L;

	public static final String ID = "Log";

	private double shift;

	public LogTransform() {
		this(0);
	}

	public LogTransform(double shift) {
		this.shift = shift;
	}

	@Override
	public TransformedData transform(long time, double value) {
		// Per Math.log, v + shift equal to 0 gives negative infinity, and below 0 gives NaN.
		return new TransformedData(time, Math.log(value + shift));
	}

	@Override
	public double untransform(long time, double value) {
		return Math.exp(value) - shift;
	}

	@Override
	public String getParseID() {
		return ID;
	}

	@Override
	public String[] getInitializationArguments() {
		return new String[] { Double.toString(shift) };
	}

	@Override
	public IParsableOnlineDataTransform initializeFromArguments(String[] args) {
		validateArgumentCount(args, 0, 1);
		// The shift is reassigned on every call, so a missing argument resets a shift set through
		// the constructor back to 0.
		shift = (args == null || args.length == 0 || args[0].isEmpty()) ? 0 : parseDouble(args[0]);
		return this;
	}

	@Override
	public LogTransform clone() {
		return (LogTransform) super.clone();
	}

	@Override
	public int hashCode() {
		return Double.hashCode(shift);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Double.compare(shift, ((LogTransform) obj).shift) == 0;
	}
}
