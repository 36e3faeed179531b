package com.ibm.research.time_series.forecasting.timeseries;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.util.DataUtil;

public class TimeseriesUtil {

	/**
	* replace missing values with Double.NaN and optionally perform local averaging
	* to remove values >=+/-__stdevFactor standard deviations from the local average;
	* the values of the series are changed in place
	* @param series
	* @param missingValue value to be treated as missing
	* @param stdevFactor if > 0 remove values more than stdevFactor * standard deviation from local average
	 * @throws PMException 
	*/
	public static void cleanse(ITimeseries series, double missingValue, double stdevFactor) throws PMException {
	
		// Writes back into the array from getValues, so the series changes only if that array is
		// its own storage, as in Timeseries.
		double[] values = series.getValues();
		
		long [] timestamps = series.getTimeline().getTimeValues();
		
		double [] modifiedValues = null;
		
		// A NaN missingValue skips substitution, since no value compares equal to NaN.
		if (!Double.isNaN(missingValue)) {
			modifiedValues = new double[values.length];
		    for (int i = 0; i < values.length; i++) {
		        if (values[i] == missingValue) modifiedValues[i] = Double.NaN;
		        else modifiedValues[i] = values[i];
		    }
		}
		
		if (!Double.isNaN(stdevFactor) && stdevFactor > 0) {
			if (modifiedValues == null) modifiedValues = DataUtil.cleanse(timestamps, values,stdevFactor);
			else modifiedValues = DataUtil.cleanse(timestamps, modifiedValues, stdevFactor);
		}
		
		// Nothing is written when neither step ran.
		if (modifiedValues != null) {
			System.arraycopy(modifiedValues, 0, values, 0, values.length);
		}
	}

}
