package com.ibm.research.time_series.forecasting.IO.memory;

import com.ibm.research.time_series.forecasting.IO.ITSProvider;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.timeseries.ITSDescriptor;
import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;

/**
 * A time series provider whose series can also be stored and removed.
 */
public interface ITSRepository extends ITSProvider {

	/**
	 * Stores a series under a name, replacing any series of that name.
	 * 
	 * @return the descriptor of the stored series
	 */
	ITSDescriptor put(String name, ITimeseries ts) throws PMException;

	/**
	 * @return true if a series of that name was removed
	 */
	boolean remove(String name);

	/**
	 * Removes every series.
	 */
	void clear();
}
