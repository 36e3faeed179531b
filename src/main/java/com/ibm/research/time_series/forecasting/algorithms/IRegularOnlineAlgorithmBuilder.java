package com.ibm.research.time_series.forecasting.algorithms;

import com.ibm.research.time_series.forecasting.util.IBuilder;

/**
 * Objects that implement this interface have builder methods for constructing algorithms.
 *
 * @param <ALG> The type of algorithm we are building.
 */
public interface IRegularOnlineAlgorithmBuilder<ALG extends IRegularOnlineAlgorithm> extends IBuilder<ALG> {

}
