package com.ibm.research.time_series.forecasting.transformation;

import com.ibm.research.time_series.forecasting.util.parsing.ParseException;

/**
 * Base of transforms created by the TransformParser. The parse ID is the simple class name unless
 * a subclass says otherwise.
 */
public abstract class AbstractParsableDataTransform extends AbstractDataTransform implements IParsableOnlineDataTransform {
	private static final long serialVersionUID = 2186432297717361468L;

	@Override
	public String getParseID() {
		return getClass().getSimpleName();
	}

	@Override
	public String getTransformerName() {
		return getParseID();
	}

	/**
	 * @param max the largest number of arguments, or a negative value for no limit
	 * @throws ParseException if the number of arguments is out of range
	 */
	protected void validateArgumentCount(String[] args, int min, int max) {
		int count = args == null ? 0 : args.length;
		if (count < min || (max >= 0 && count > max)) {
			String range = max < 0 ? ("at least " + min) : (min == max ? String.valueOf(min) : (min + " to " + max));
			throw new ParseException(getParseID() + " takes " + range + " argument(s), but got " + count);
		}
	}

	protected double parseDouble(String arg) {
		try {
			return Double.parseDouble(arg.trim());
		} catch (NumberFormatException | NullPointerException e) {
			throw new ParseException(getParseID() + ": not a number: " + arg, e);
		}
	}

	@Override
	public AbstractParsableDataTransform clone() {
		return (AbstractParsableDataTransform) super.clone();
	}

	/**
	 * @return the specification of this transform, e.g. Flag(0.0)
	 */
	@Override
	public String toString() {
		String[] args = getInitializationArguments();
		return getParseID() + "(" + (args == null ? "" : String.join(",", args)) + ")";
	}
}
