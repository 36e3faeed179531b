/*
 * Serves reads of a time series from an observation collection held in memory. A read gives the
 * observations between two ticks with both ends included, and the range is reported as the first
 * and last tick.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;

import java.util.Iterator;

/**
 * Reader over observations already held in memory.
 */
class ObservationCollectionReader<T> implements TimeSeriesReader<T> {
	private static final long serialVersionUID = -7815045377416563722L;

	final ObservationCollection<T> observations;

	ObservationCollectionReader(ObservationCollection<T> observations) {
		this.observations = observations;
	}

	@Override
	public Iterator<Observation<T>> read(long start, long end, boolean snap) {
		// With snap, start and end are replaced by the ticks TimeSeriesReader.getFloor and
		// getCeiling give for them before the subset is taken.
		if (snap) {
			start = TimeSeriesReader.getFloor(observations, start);
			end = TimeSeriesReader.getCeiling(observations, end);
		}
		return observations.subSet(start, true, end, true).iterator();
	}

	/**
	 * Nothing to release, as the data is already in memory.
	 */
	@Override
	public void close() {
	}

	/** the first tick; for no observations a start after the end */
	@Override
	public long start() {
		return observations.isEmpty() ? 1 : observations.first().getTimeTick();
	}

	@Override
	public long end() {
		return observations.isEmpty() ? 0 : observations.last().getTimeTick();
	}
}
