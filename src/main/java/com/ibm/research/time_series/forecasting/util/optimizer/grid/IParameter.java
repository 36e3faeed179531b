package com.ibm.research.time_series.forecasting.util.optimizer.grid;

/**
 * A parameter for an algorithm that is identified by a {@link #getName name}.
 */
public interface IParameter {

	/**
	 * Used as the key of candidate maps and to find the matching search space.
	 */
	String getName();

}
