/*
 * Turns a list of value lists into in-memory series keyed by their position in the outer list.
 * Each value gets its index in its own list as its time tick.
 */
package com.ibm.research.time_series.core.timeseries;

import com.ibm.research.time_series.core.io.MultiTimeSeriesReader;
import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class ValueListMultiTimeSeriesReader<T> extends MultiTimeSeriesReader<Integer, T> {

    private List<List<T>> allSeries;

    ValueListMultiTimeSeriesReader(List<List<T>> allSeries) {
	this.allSeries = allSeries;
    }

    @Override
    public void close() {
	// Nothing to close
    }

    @Override
    public Map<Integer, TimeSeriesReader<T>> populateMap() {
	HashMap<Integer, TimeSeriesReader<T>> map = new HashMap<>();
	// AtomicInteger serves as a mutable counter inside the lambdas, which cannot reassign local
	// variables.
	AtomicInteger keyIndex = new AtomicInteger(0);
	allSeries.forEach(series -> {
	    AtomicInteger dt = new AtomicInteger(0);
	    TSBuilder builder = Observations.newBuilder();
	    series.forEach(e -> builder.add(new Observation<>(dt.getAndAdd(1), e)));
	    // Example: [[5, 6], [7]] gives key 0 with ticks and values (0,5),(1,6), and key 1 with
	    // (0,7); an empty inner list still gets a key.
	    map.put(keyIndex.getAndAdd(1), new ObservationCollectionReader<>(builder.result()));
	});
	return map;
    }

}
