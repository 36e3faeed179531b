package com.ibm.research.time_series.ml.data;

import com.google.common.collect.Lists;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator;
import com.ibm.research.time_series.ml.analytics.math.calculators.StreamingStatisticCalculator;

import java.util.List;
import java.util.Set;

/**
 * A class to support working with data structures and perform common operations.
 */
public final class UtilsData {
	
	private UtilsData() {}

	/**
	 * Return an <code>Iterable<T></code> as a <code>java.util.List</code> object.
	 * @param arg The input Iterable
	 * @return The list of <code>Iterable</code> entries
	 */
	public static final <T> List<T> asList(Iterable<T> arg) {
		// The result is a new ArrayList; changing it leaves arg untouched.
		return Lists.newArrayList(arg);
	}

	/**
	 * Calculate the statistics of a list of points, without storing all the list.
	 * @param arg The input values
	 * @return The calculator of <code>Statistics</code>.
	 */
	public static final StatisticCalculator asStreamingStatisticCalculator(Iterable<Double> arg) {
		StatisticCalculator calculator = new StreamingStatisticCalculator();
		// Values pass one by one to the calculator, so arg is read once and never held as a list.
		for(Double datum : arg )
			calculator.add(datum);
		return calculator;
	}

	/**
	 * Returns the availability of data in a time series of size <code>sizeTs</code>, sampled at <code>timeScale</code> intervals.
	 * @param series The input series
	 * @param sizeTs The size of the entire time series
	 * @param timeScale The sampling interval of the <code>series</code>.
	 */
	public static final double getDataAvailability(Iterable<Double> series, long sizeTs, long timeScale) {
		// timeScale must not be zero; sizeTs / timeScale is whole-number division, so 1050 / 100
		// gives 10 slots, and 7 valid values give 0.7.
		double ratio =  (UtilsMath.getValidCount(series) * 1.0) / (sizeTs / timeScale);
		return ratio;
	}

	/**
	 * Returns the maximum number of time intervals in a time span where sensor valid data is available for at least one sensor.
	 * @param tsObj The multi-sensor time series data object
	 * @param sensorIds The list of sensors to query for valid data availability
	 * @return The maximum number of valid points found for a sensor in the time series data object
	 */
	public static final <T> int getNumberOfIntervalsWithValidData(BoundMultiTimeSeries<T,Double> tsObj, Set<T> sensorIds) {
		int max = 0;
		int counter = 0;
		
		for(T sensorId : sensorIds) {
			// The count restarts for each sensor, so the result is the best single sensor, not a
			// total.
			counter = 0;
			for(Observation<Double> obs : tsObj.get(sensorId)) {
				// Null observations and missing values are both left out of the count.
				if(obs != null && !UtilsMath.isMissingValue(obs.getValue()))
					counter++;
			}
			if(counter > max)
				max = counter;
		}

		return max;
	}
}
