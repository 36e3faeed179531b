package com.ibm.research.time_series.forecasting.algorithms;

import com.ibm.research.time_series.forecasting.PMException;

/**
 * Online version of an {@link IRegularAlgorithmX}.
 */
public interface IRegularOnlineAlgorithmX extends IRegularAlgorithmX {
	/**
	 * This is the incremental counterpart to trainModel, taking the same y and x shapes.
	 */
	void updateModel(double[] y, final double[][] x) throws PMException;
}
