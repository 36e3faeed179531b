/*
 * Replaces each value that equals a target with a replacement value and keeps the time. The
 * default instance turns NaN into 0. initializeFromArguments requires both numbers as text
 * arguments. getInitializationArguments writes them back in the same order. equals and hashCode
 * both compare the two numbers by Double.compare and Double.hashCode, so a NaN target matches
 * another NaN target.
 */
package com.ibm.research.time_series.forecasting.transformation.unary;

import com.ibm.research.time_series.forecasting.transformation.AbstractParsableDataTransform;
import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;

/**
 * Replaces each value equal to a target value (NaN matches NaN) with a replacement value.
 * Swap(target,replacement).
 */
public class SwapTransform extends AbstractParsableDataTransform implements IParsableOnlineDataTransform {
	private static final long serialVersionUID = 3166153622716016264L;

	public static final String ID = "Swap";

	protected double targetValue;
	protected double replacementValue;

	public SwapTransform() {
		this(Double.NaN, 0);
	}

	public SwapTransform(double targetValue, double replacementValue) {
		this.targetValue = targetValue;
		this.replacementValue = replacementValue;
	}

	@Override
	public TransformedData transform(long time, double value) {
		// Both tests are needed. Double.compare matches NaN with NaN, which == never does. The ==
		// test matches 0.0 with -0.0, which Double.compare keeps apart. So a target of 0 also
		// replaces -0.0.
		if (Double.compare(value, targetValue) == 0 || value == targetValue)
			value = replacementValue;
		return new TransformedData(time, value);
	}

	@Override
	public String getParseID() {
		return ID;
	}

	@Override
	public String[] getInitializationArguments() {
		return new String[] { Double.toString(targetValue), Double.toString(replacementValue) };
	}

	@Override
	public IParsableOnlineDataTransform initializeFromArguments(String[] args) {
		// Unlike Bound and Log, no argument may be left out. Both are handed to parseDouble, so
		// "NaN" is the way to target missing values.
		validateArgumentCount(args, 2, 2);
		targetValue = parseDouble(args[0]);
		replacementValue = parseDouble(args[1]);
		return this;
	}

	@Override
	public SwapTransform clone() {
		return (SwapTransform) super.clone();
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(targetValue) + Double.hashCode(replacementValue);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SwapTransform o = (SwapTransform) obj;
		return Double.compare(targetValue, o.targetValue) == 0 && Double.compare(replacementValue, o.replacementValue) == 0;
	}
}
