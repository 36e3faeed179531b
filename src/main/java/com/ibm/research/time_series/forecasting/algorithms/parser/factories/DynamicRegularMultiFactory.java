/*
 * Plugs RegularDynamicSelectionAlgorithm into the shared multi-algorithm parsing by supplying its
 * parse ID and the two construction hooks.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.parser.IAlgorithmFactory;
import com.ibm.research.time_series.forecasting.algorithms.selecting.RegularDynamicSelectionAlgorithm;

public class DynamicRegularMultiFactory extends AbstractRegularMultiFactory implements IAlgorithmFactory {

	@Override
	public String getParseID() {
		return RegularDynamicSelectionAlgorithm.class.getSimpleName();
	}

	@Override
	public IForecastingAlgorithm newMultiAlgorithm(int stepsBack, IRegularOnlineAlgorithm[] algorithms) {
		// Zero or a negative count, including the -1 used when no count was parsed, selects the
		// constructor without a steps-back value.
		if (stepsBack <= 0)
			return new RegularDynamicSelectionAlgorithm(algorithms);
		else
			return new RegularDynamicSelectionAlgorithm(stepsBack, algorithms);
	}

	@Override
	public IForecastingAlgorithm newMultiAlgorithm(int stepsBack) {
		// Reached only for a lone integer argument, which is passed on without a sign check.
		return new RegularDynamicSelectionAlgorithm(stepsBack);
	}
}
