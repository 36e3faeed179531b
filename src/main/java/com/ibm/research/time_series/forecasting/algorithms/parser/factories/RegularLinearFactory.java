/*
 * Builds a RegularLinear forecaster from an optional single period argument, registered under that
 * class's simple name.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;

public class RegularLinearFactory implements IAlgorithmFactory {

	public RegularLinearFactory() {
	}

	@Override
	public String getParseID() {
		return RegularLinear.class.getSimpleName();
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(
				String[] arguments) throws PMException {
		// Stays -1 when no arguments arrive, whether as null or as an empty array.
		int per = -1;

		if(arguments != null) {
			if(arguments.length > 0) {
				per = Integer.parseInt(arguments[0]);
			}
			// More than one argument is rejected with PMException; the first is parsed before this
			// check runs.
			if(arguments.length > 1) {
				throw new PMException(
						"More than 1 arguments given for "+getParseID()+" algorithm. Ignoring extras.");
			}
		}
		
		return new RegularLinear(per);
	}
}
