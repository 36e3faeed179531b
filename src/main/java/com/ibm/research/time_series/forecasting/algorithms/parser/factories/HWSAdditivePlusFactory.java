/*
 * Reuses the additive Holt-Winters argument parsing and constructs HWSAdditivePlus instead, always
 * passing false as its final constructor argument.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditivePlus;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;

public class HWSAdditivePlusFactory extends HWSAdditiveFactory  {
	
	@Override
	public String getParseID() {
		return HWSAdditivePlus.class.getSimpleName();
	}
	
	/**
	 * Each hook keeps the inherited arguments and adds false as the last one.
	 */
	@Override
	protected IForecastingAlgorithm newHWS(boolean damped, int seasonLength) {
		return new HWSAdditivePlus(damped, seasonLength,false);
	}
	
	@Override
	protected IForecastingAlgorithm newHWS(boolean damped, int seasonLength, int dampedTrainingStepsAhead) {
		return new HWSAdditivePlus(damped, seasonLength, dampedTrainingStepsAhead,false);
	}
	
}
