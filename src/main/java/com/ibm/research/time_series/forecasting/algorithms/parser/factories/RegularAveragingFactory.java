/*
 * Builds a RegularAveraging forecaster from at most one string argument, its period.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;

public class RegularAveragingFactory implements IAlgorithmFactory {

	public RegularAveragingFactory() {
	}

	@Override
	public String getParseID() {
		return RegularAveraging.class.getSimpleName();
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(
				String[] arguments) throws PMException {
		// -1 is the period used when the arguments are null or empty.
		int per = -1;

		if(arguments != null) {
			if(arguments.length > 0) {
				per = Integer.parseInt(arguments[0]);
			}
			// A second argument raises PMException, but only after the first has been parsed, so a
			// non-numeric first value fails first with NumberFormatException.
			if(arguments.length > 1) {
				throw new PMException(
						"More than 1 arguments given for "+getParseID()+" algorithm. Ignoring extras.");
			}
		}

		return new RegularAveraging(per);
	}
}
