/*
 * Online, cloneable algorithm over regular series that exposes its BATS model components.
 */
package com.ibm.research.time_series.forecasting.algorithms.BATS;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;

public interface IBATSAlgorithm extends IRegularOnlineAlgorithm, Cloneable {
	public BATSModelComponents getModelComponents();
}
