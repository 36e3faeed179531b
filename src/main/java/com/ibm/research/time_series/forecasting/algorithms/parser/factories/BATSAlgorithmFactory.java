/*
 * Builds a BATS algorithm from either two arguments (Box-Cox flag and maximum harmonics) or three
 * (Box-Cox flag, seasonal periods and maximum harmonics). Construction goes through the
 * overridable newBATSAlgorithm hook, so subclasses reuse this parsing for other BATS variants.
 * parseIntArray reads the seasonal periods written as a bracketed list.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;

public class BATSAlgorithmFactory implements IAlgorithmFactory {

	@Override
	public String getParseID() {
		return BATSAlgorithm.class.getSimpleName();
	}
	
	/**
	 * Overridden by subclasses to construct a different variant from the same parsed values.
	 */
	protected IForecastingAlgorithm newBATSAlgorithm(boolean useBoxCox, int seasonalPeriods[], int maxHarmonics, int p, boolean useDamping, int q) {
		return new BATSAlgorithm(useBoxCox, seasonalPeriods, maxHarmonics, p, useDamping, q);
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(String[] args) {
		boolean useBoxCox;
		int[] seasonalPeriods = null;
		int maxHarmonics;
		
		// Boolean.parseBoolean yields false for anything other than a case-insensitive "true", so
		// a mistyped flag silently disables Box-Cox.
		switch (args.length) {
		case 2:
			// we have 2 args: Box Cox and N
			useBoxCox = Boolean.parseBoolean(args[0].trim());
			maxHarmonics = Integer.parseInt(args[1].trim());
			break;
		case 3:
			// we have 3 args: Box Cox, seasonal periods, N
			useBoxCox = Boolean.parseBoolean(args[0].trim());
			seasonalPeriods = parseIntArray(args[1]);
			maxHarmonics = Integer.parseInt(args[2].trim());
			break;
		default:
			throw new PMException("2, 3 or 4 arguments must be given for " + getParseID() + " algorithm.");
		}
		
		// The AR order, damping and MA order are always fixed at 0, false and 0 for specs parsed
		// here.
		return newBATSAlgorithm(useBoxCox, seasonalPeriods, maxHarmonics, 0, false, 0);
	}
	
	/**
	 * Accepts "null" (any case) for no periods, else a list with brackets such as "[12, 24]",
	 * which becomes {12, 24}. Every bracket anywhere in the string is removed before splitting on
	 * commas, and each piece is trimmed before parsing.
	 */
	protected static int[] parseIntArray(String arg) throws PMException {
		arg = arg.trim().toLowerCase();
		if (arg.equals("null")) {
			return null;
		}
		if (!arg.contains("[") || !arg.contains("]")) {
			throw new PMException("2nd agument must be an array of integers");
		}
		arg = arg.replace("[", "");
		arg = arg.replace("]", "");
		final String[] argSplit = arg.split(",");
		final int[] res = new int[argSplit.length];
		for (int i =0; i<res.length; ++i ) {
			res[i] = Integer.parseInt(argSplit[i].trim());
		}
		return res;
	}

}
