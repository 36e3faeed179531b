/*
 * Builds an Averaging algorithm, with defaults when arguments are null or with a steps-back count
 * taken from the first argument.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.average.Averaging;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;

public class AveragingFactory implements IAlgorithmFactory {

	@Override
	public String getParseID() {
		return Averaging.class.getSimpleName();
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(String[] args) {
		if (args == null)
			return new Averaging();
		else {
			// An empty argument list leaves this at -1, which goes to the constructor as is.
			int stepsBack = -1;
			if (args.length > 0)
				stepsBack = Integer.parseInt(args[0]);
			// Checked after the first argument is parsed, so extra arguments cause an exception
			// rather than being skipped.
			if (args.length > 1)
				throw new PMException("More than 1 arguments given for " + getParseID() + " algorithm. Ignoring extras.");
			return new Averaging(stepsBack);
		}
	}

}
