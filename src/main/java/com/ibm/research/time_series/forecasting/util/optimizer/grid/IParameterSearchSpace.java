package com.ibm.research.time_series.forecasting.util.optimizer.grid;

import java.util.List;

/**
 * The optimizer keys spaces by getName, so names must be unique. Each name must equal the names of
 * the parameters that getValues returns.
 */
public interface IParameterSearchSpace<PARAM extends IParameter> {

	/**
	 * Return the name of the parameter (e.g., "alpha")
	 * @return the name
	 */
	String getName();
	
	/**
	 * Return the list of parameter values, ordered increasingly by value
	 * @return the list
	 */
	List<PARAM> getValues();
	
	/**
	 * Create a new instance of {@link IParameterSearchSpace} after refining with the new data
	 * @param previousValue the value of the previous run (should be part of {@link #getValues()})
	 * @return the new, refined search space
	 */
	IParameterSearchSpace<PARAM> refineSearchSpace(PARAM previousValue);
	
}
