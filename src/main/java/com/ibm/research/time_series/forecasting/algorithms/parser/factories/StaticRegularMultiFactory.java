/*
 * Creates RegularStaticSelectionAlgorithm instances for the multi-algorithm parsing in
 * AbstractRegularMultiFactory, given the season length and an optional set of candidate
 * algorithms.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;
import com.ibm.research.time_series.forecasting.algorithms.selecting.RegularStaticSelectionAlgorithm;

public class StaticRegularMultiFactory extends AbstractRegularMultiFactory implements IAlgorithmFactory {

	public StaticRegularMultiFactory() {
		super();
	}

	@Override
	public String getParseID() {
		return RegularStaticSelectionAlgorithm.class.getSimpleName();
	}
	
	@Override
	public IForecastingAlgorithm newMultiAlgorithm(int per,
				IRegularOnlineAlgorithm[] algorithms) {
		// A known season length is doubled into the second constructor value, so per 24 gives 48;
		// a zero or negative per passes -1 instead.
		if (per <= 0) {
			// we don't know the season length, so use a large buffer as we try to figure out
			// what the season length is...
			return new RegularStaticSelectionAlgorithm(per,
					-1, algorithms);
		} else {
			return new RegularStaticSelectionAlgorithm(per,
					2*per, algorithms);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.research.time_series.forecasting.algorithms.parser.factories.AbstractRegularMultiFactory#newMultiAlgorithm(int)
	 */
	@Override
	public IForecastingAlgorithm newMultiAlgorithm(int per) {
		// Without candidate algorithms the second value is always -1, whatever per is.
		return new RegularStaticSelectionAlgorithm(
				per, -1);
	}
}
