/*
 * Builds a RegularARMAAlgorithm from no arguments (defaults), one (the AR lag count) or two (p and
 * q). Any other count is rejected.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arima.RegularARMAAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;

public class ARMAFactory implements IAlgorithmFactory {

	@Override
	public String getParseID() {
		return "RegularARMA";
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(String[] args) {
		int p;
		// form : <p>,<q><historicalData...>
		if (args == null)
			return new RegularARMAAlgorithm(); // defaults
		else if (args.length == 1) {
			// p
			int lagCount = Integer.parseInt(args[0].trim());
			// Parsed outside the try block, so bad input here throws NumberFormatException, not
			// PMException.
			return new RegularARMAAlgorithm(lagCount);
		}
		// parse order
		try {
			p = Integer.parseInt(args[0].trim());
			if (p < 0)
				throw new PMException("AR order (p) must be 0 or greater");
		} catch (final NumberFormatException exception) {
			throw new PMException("Could not parse one of p or q", exception);
		}
		// Only p is validated; q is parsed here without a sign check, and a bad q throws a raw
		// NumberFormatException.
		if (args.length == 2)
			return new RegularARMAAlgorithm(p, Integer.parseInt(args[1].trim()));
		// Three or more arguments reach this line.
		throw new PMException("Unsupported format specification");
	}

}
