package com.ibm.research.time_series.forecasting.util.optimizer.grid;

import java.util.Map;

/**
 * The same scorer instance is submitted to every task on the optimizer's thread pool.
 */
public interface IParameterScorer<PARAM extends IParameter> {

	/**
	 * Return the score for a model defined by a specific input.
	 * @param input a map with an entry for every parameter
	 * @return the score
	 */
	double score(Map<String, PARAM> input);
	
}
