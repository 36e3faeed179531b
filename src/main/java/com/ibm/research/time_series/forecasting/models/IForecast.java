package com.ibm.research.time_series.forecasting.models;

import com.ibm.research.time_series.forecasting.timeseries.ITimeseries;

/**
 * Extends the ITimeseries to include confidence bounds
 *
 */
public interface IForecast extends ITimeseries {
	/**
	 * Compute and return a 2-d array of double values representing the upper and lower bound of the confidence 
	 * interval at each time in the timeseries.  The values are in the form:
	 *  {
	 *      {lower_bound_at_time_1, upper_bound_at_time_1},
	 *      {lower_bound_at_time_2, upper_bound_at_time_2},
	 *      {lower_bound_at_time_3, upper_bound_at_time_3},
	 *      {lower_bound_at_time_4, upper_bound_at_time_4},
	 *      ...
	 *  }
	 * @param confidence The level of confidence desired
	 * @return The 2-d array as described above
	 */
	public double[][] getBounds(double confidence);
	
}
