/*
 * Exposes one shared parser that turns text specs into forecasting algorithms by handing the
 * shared AlgorithmRegistry to its TinyParser base.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.util.parsing.TinyParser;

public class AlgorithmParser extends TinyParser<IForecastingAlgorithm, PMException> {
	
	/**
	 * Built when the class loads, so AlgorithmRegistry.INSTANCE, and with it the configured
	 * factory list, is set up first.
	 */
	public static AlgorithmParser INSTANCE = new AlgorithmParser(AlgorithmRegistry.INSTANCE);
	
	protected AlgorithmParser(AlgorithmRegistry registry) {
		super(registry);
	}
}
