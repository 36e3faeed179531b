package com.ibm.research.time_series.core.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.io.Serializable;
import java.util.Iterator;

/**
 * The source of a time series' observations.
 */
public interface TimeSeriesReader<T> extends Serializable {
	/**
	 * reads the observations between start and end (both inclusive); with snap, the range is
	 * widened to the nearest observation at or outside each end
	 */
	Iterator<Observation<T>> read(long start, long end, boolean snap);

	void close();

	/** the first tick the source holds */
	long start();

	/** the last tick the source holds */
	long end();

	/** the tick of the last observation at or before tick; tick itself when there is none */
	static <T> long getFloor(ObservationCollection<T> observations, long tick) {
		Observation<T> floor = observations.floor(tick);
		return floor == null ? tick : floor.getTimeTick();
	}

	/** the tick of the first observation at or after tick; tick itself when there is none */
	static <T> long getCeiling(ObservationCollection<T> observations, long tick) {
		Observation<T> ceiling = observations.ceiling(tick);
		return ceiling == null ? tick : ceiling.getTimeTick();
	}
}
