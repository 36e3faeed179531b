package com.ibm.research.time_series.forecasting.transformation.cleanse;

import com.ibm.research.time_series.forecasting.transformation.IParsableOnlineDataTransform;
import com.ibm.research.time_series.forecasting.transformation.unary.SwapTransform;

/**
 * A transform that flags equivalence to a particular double value, replacing
 * the double with Double.NaN (so downstream processing that can deal with gaps
 * can later fix them and ensure uniform time coverage)
 */
public class FlagTransform extends SwapTransform implements IParsableOnlineDataTransform {

	public static final String ID = "Flag";

	private static final long serialVersionUID = -1609560485714105426L;

	public FlagTransform() {
		// By default, values equal to 0.0 are flagged.
		this(0);
	}

	/**
	 * Constructs a FlagTransform that flags the given value as a missing value
	 * (replacement is Double.NaN)
	 * 
	 * @param targetValue
	 *            - the value to be "flagged"
	 */
	public FlagTransform(double targetValue) {
		super(targetValue, Double.NaN);
	}

	@Override
	public String getParseID() {
		return ID;
	}

	@Override
	public String[] getInitializationArguments() {
		return new String[] { Double.toString(targetValue) };
	}

	@Override
	public IParsableOnlineDataTransform initializeFromArguments(String[] args) {
		// Only this exact class insists on exactly one argument. Subclasses may append their own
		// arguments after the target value.
		if (getClass() == FlagTransform.class) {
			validateArgumentCount(args, 1, 1);
			targetValue = parseDouble(args[0]);
		} else {
			// else this is a sub-class that adds to argument list, so try and
			// correctly initialize from available arguments
			if (args.length > 0)
				targetValue = parseDouble(args[0]);
		}
		// Only the target is carried in the arguments, so the replacement is forced back to NaN
		// here.
		replacementValue = Double.NaN;
		return this;
	}

}
