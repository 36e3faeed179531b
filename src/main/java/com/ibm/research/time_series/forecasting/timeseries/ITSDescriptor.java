package com.ibm.research.time_series.forecasting.timeseries;

import java.io.Serializable;

/**
 * A descriptor for a time series.  This is used to point to a specific time series when handed to
 * the repository
 * 
 * The contained information is highly dependent on the repository implementation.  That is,
 * the descriptor has no inherent meaning, one has to access the repository to extract the
 * real information
 *
 */
public interface ITSDescriptor extends Serializable {
	
	/**
	 * Get the time series name
	 * @return the name
	 */
	public String getName();
	
	/**
	 * Get the name of the data source that holds the time series.
	 * @return the name or null if the default.
	 */
	public String getDataSourceName();
}
