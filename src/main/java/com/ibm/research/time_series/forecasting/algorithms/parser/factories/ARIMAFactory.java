/*
 * Builds a RegularARIMAAlgorithm from the spec's argument list, picking a constructor by how many
 * arguments are given. No arguments gives the defaults, one gives the AR lag count only, and three
 * give the p, d and q orders. Longer lists carry a full model state: the mean, p AR coefficients,
 * the historical values the model requires, q MA coefficients and q previous MA values, read in
 * that fixed order.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arima.RegularARIMAAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;
import com.ibm.research.time_series.forecasting.util.PMLogger;

public class ARIMAFactory implements IAlgorithmFactory {

	@Override
	public String getParseID() {
		return "RegularARIMA";
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(String[] args) {
		// Each array stays null when its order or required count is zero, and is passed to the
		// constructor as null.
		double[] arValues = null;
		double[] maValues = null;
		double[] zValues = null;
		double[] previousMAValues = null;
		int p,d,q;
		// form : <p>,<d>,<q>,<mean><historicalData...>
		if (args == null)
			return new RegularARIMAAlgorithm(); // defaults
		else if (args.length == 1) {
			// p
			int lagCount = Integer.parseInt(args[0].trim());
			// The single-argument form is parsed outside the try block, so a non-numeric value
			// surfaces as NumberFormatException rather than PMException.
			return new RegularARIMAAlgorithm(lagCount);
		}
		else if (args.length == 2)
			throw new PMException("Expected p, d and q, but got only 2 arguments");
		// parse order
		try {
			p = Integer.parseInt(args[0].trim());
			if (p < 0)
				throw new PMException("AR order (p) must be 0 or greater");
			d = Integer.parseInt(args[1].trim());
			if (d < 0)
				throw new PMException("I order (d) must be 0 or greater");
			q = Integer.parseInt(args[2].trim());
			if (q < 0)
				throw new PMException("MA order (q) must be 0 or greater");
		} catch (final NumberFormatException exception) {
			throw new PMException("Could not parse one of p, d, or q", exception);
		}
		// Exactly three arguments build a model from its orders alone, with no state.
		if (args.length == 3)
			return new RegularARIMAAlgorithm(p, d, q);
		if (args.length < 5)
			throw new PMException("Expected at least 6 args.");
		// parse mean
		double mean = Double.parseDouble(args[3].trim());
		// compute lengths
		final int zValuesLen = RegularARIMAAlgorithm.getRequiredHistoricalDataCount(p, d);
		// Argument layout: index 3 is the mean, then the AR, historical, MA and previous MA
		// blocks. For example p=2, q=1 and a required historical count of 3 give 4+2+3+2 = 11
		// arguments: AR at 4..5, historical at 6..8, MA at 9 and previous MA at 10.
		final int totalArgsRequired = 4+p+zValuesLen+2*q;
		if (args.length < totalArgsRequired)
			throw new PMException("Expected " + totalArgsRequired + " total arguments, but got " + args.length);
		// Starts past the AR block so that, when p is 0, the historical values are read from index
		// 4.
		int startIndex = p+4;
		int end = p+4;
		// parse p values
		if (p > 0) {
			arValues = new double[p];
			for (int i=4;i < end;++i)
				arValues[i-4] = Double.parseDouble(args[i].trim());
			startIndex = end;
		}
		if (zValuesLen > 0) {
			end = startIndex + zValuesLen;
			zValues = new double[zValuesLen];
			for (int i = startIndex;i < end;++i)
				zValues[i-startIndex] = Double.parseDouble(args[i].trim());
			startIndex = end;
		}
		if (q > 0) {
			end = startIndex + q;
			maValues = new double[q];
			for (int i = startIndex;i < end;++i)
				maValues[i-startIndex] = Double.parseDouble(args[i].trim());
			startIndex = end;
			// The previous MA values sit directly after the MA coefficients and have the same
			// length q.
			end = startIndex + q;
			previousMAValues = new double[q];
			for (int i = startIndex;i < end;++i)
				previousMAValues[i-startIndex] = Double.parseDouble(args[i].trim());
		}
		// Arguments past the required count are logged and ignored rather than rejected.
		if (args.length > totalArgsRequired)
			PMLogger.logger.warning("More than " + totalArgsRequired + " arguments given for " + getParseID() + " algorithm. Ignoring extras.");
		return new RegularARIMAAlgorithm(d, mean,arValues,zValues, maValues, previousMAValues);
	}

}
