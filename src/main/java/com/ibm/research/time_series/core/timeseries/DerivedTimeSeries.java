package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.utils.ObservationCollection;

import org.apache.logging.log4j.LogManager;

/**
 * Series whose values are computed rather than read; the source range and snap flag go unchanged
 * to performEvaluation.
 */
abstract class DerivedTimeSeries<T> extends TimeSeries<T> {
	static {
		LogManager.getLogger(DerivedTimeSeries.class);
	}

	/**
	 * Method to be implemented by children to compute the time series values in a given range
	 * @param fromLong start
	 * @param toLong end
	 * @param snap whether the boundaries have to be snapped or not
	 * @return collection of observations in the given time range
	 */
	protected abstract ObservationCollection<T> performEvaluation(long fromLong, long toLong, boolean snap);
	
	@Override
	protected  ObservationCollection<T> readValuesFromSource(long fromLong, long toLong, boolean snap) {
		ObservationCollection<T> collection = performEvaluation(fromLong, toLong, snap);			
		return collection;
	}
}
