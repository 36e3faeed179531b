/*
 * Reuses the BATS argument parsing and only swaps the parse ID and the constructed class for
 * BATSAlgorithmPlus.
 */
package com.ibm.research.time_series.forecasting.algorithms.parser.factories;

import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithmPlus;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;

public class BATSAlgorithmPlusFactory extends BATSAlgorithmFactory {

	@Override
	public String getParseID() {
		return BATSAlgorithmPlus.class.getSimpleName();
	}
	
	/**
	 * Called by the inherited initializeFromArguments with the same fixed p, damping and q values.
	 */
	@Override
	protected IForecastingAlgorithm newBATSAlgorithm(boolean useBoxCox, int seasonalPeriods[], int maxHarmonics, int p, boolean useDamping, int q) {
		return new BATSAlgorithmPlus(useBoxCox, seasonalPeriods, maxHarmonics, p, useDamping, q);
	}
}
