/*
 * Builds small in-memory series that use array indexes as ticks, and reads a series back as plain
 * lists of its values or its ticks, so transform tests can state inputs and expected outputs as
 * lists.
 */
package com.ibm.research.time_series.transforms;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.List;
import java.util.stream.Collectors;

/** Small series for the tests of the transforms. */
public final class TestSeries {

    /** the values at ticks 0, 1, 2, ... */
    @SafeVarargs
    public static <T> TimeSeries<T> series(T... values) {
        TSBuilder<T> builder = Observations.newBuilder();
        for (int i = 0; i < values.length; i++) {
            // The array index is the tick, so series(7.0, 9.0) holds 0:7.0 and 1:9.0. An empty
            // argument list gives an empty series.
            builder.add(i, values[i]);
        }
        return builder.result().toTimeSeries();
    }

    public static TimeSeries<Double> doubles(double... values) {
        TSBuilder<Double> builder = Observations.newBuilder();
        // This works the same as series, but takes primitive doubles and boxes each one as it is
        // added.
        for (int i = 0; i < values.length; i++) {
            builder.add(i, values[i]);
        }
        return builder.result().toTimeSeries();
    }

    public static <T> List<T> values(TimeSeries<T> ts) {
        // Materializing evaluates the whole series; the values come in the order of the
        // materialized collection.
        return ts.materialize().stream().map(Observation::getValue).collect(Collectors.toList());
    }

    public static List<Long> ticks(TimeSeries<?> ts) {
        return ts.materialize().stream().map(Observation::getTimeTick).collect(Collectors.toList());
    }
}
