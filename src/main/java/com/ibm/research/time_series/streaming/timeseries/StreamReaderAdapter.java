/*
 * Lets a single-series reader stand in for a keyed multi-series reader. Parsing and reading wrap
 * their results under the fixed key 1, while the finished and finite checks are forwarded
 * unchanged.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.io.StreamMultiTimeSeriesReader;
import com.ibm.research.time_series.streaming.io.StreamTimeSeriesReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

// Adapts a single time series reader to a multi time series reader keyed by 1
final class StreamReaderAdapter implements StreamMultiTimeSeriesReader {
    private StreamTimeSeriesReader reader;

    StreamReaderAdapter(StreamTimeSeriesReader reader) {
        this.reader = reader;
    }

    @Override
    public final Optional parse(Object v) {
        // If the wrapped parse yields nothing, the result stays empty; otherwise the observation
        // is paired with key 1.
        return this.reader.parse(v).map((obs) -> new Pair<>(1, obs));
    }

    @Override
    public final Map read() {
        // At most one key is ever stored, hence the initial capacity of 1.
        Map observationMap = new HashMap<Integer, ObservationCollection>(1);
        ObservationCollection observations = this.reader.read();
        // A null or empty batch leaves the map with no entry at all, so callers get an empty map
        // rather than key 1 mapped to nothing.
        if (observations != null && !observations.isEmpty()) {
            observationMap.put(1, observations);
        }
        return observationMap;
    }

    @Override
    public final boolean isFinished() {
        return this.reader.isFinished();
    }

    @Override
    public final boolean isFinite() {
        return this.reader.isFinite();
    }
}
