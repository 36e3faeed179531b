/*
 * Builds a LinearRegression forecaster from parsed arguments, registered under that class's simple
 * name; it takes no settings.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.linear.LinearRegression;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;

public class LinearRegressionFactory implements IAlgorithmFactory {

	public LinearRegressionFactory() {
	}

	@Override
	public String getParseID() {
		return LinearRegression.class.getSimpleName();
	}

	@Override
	public IForecastingAlgorithm initializeFromArguments(
				String[] arguments) throws PMException {
		// Null or an empty array is accepted, but any argument at all raises PMException rather
		// than being dropped.
		if(arguments != null && arguments.length > 0) {
			throw new PMException(
					"More than 0 arguments given for "+getParseID()+" algorithm. Ignoring extras.");
		}

		return new LinearRegression();
	}

}
