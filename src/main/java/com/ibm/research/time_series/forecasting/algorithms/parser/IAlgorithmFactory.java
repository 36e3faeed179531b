/*
 * Fixes the parsable factory contract to produce IForecastingAlgorithm instances and to report
 * failures as PMException; it adds no members of its own.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.util.parsing.IParsableInstanceFactory;

public interface IAlgorithmFactory  extends IParsableInstanceFactory<IForecastingAlgorithm, PMException>{

	
	
}
