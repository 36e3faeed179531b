/*
 * Reduces the root series and its tail series to one series. An index join gathers the aligned
 * segments into one list per observation, and reduceSegment turns each list into a value. Nothing
 * is computed until materialize is called.
 */
package com.ibm.research.time_series.core.transform;

import com.ibm.research.time_series.core.core_transforms.join.JoinTransformers;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class NaryReducer<IN, OUT> extends NaryTransform<Segment<IN>, OUT> {
    private static final long serialVersionUID = -5007639930751900786L;

    @Override
    public ObservationCollection<OUT> evaluate(long from, long to, boolean includeHistoricalValue) {
        List<TimeSeries<Segment<IN>>> seriesList = new ArrayList<>(getTimeSeriesTail());
        seriesList.add(getTimeSeriesRoot());

        // The join starts each accumulation from an empty list. It appends each series' segment
        // with Stream.concat, building a new list at each step rather than changing the previous
        // one.
        TimeSeries<List<Segment<IN>>> jtx = getTimeSeriesRoot().transform(getTimeSeriesTail(),
                JoinTransformers.indexJoin(Collections.emptyList(), (lst, seg) ->
                   Stream.concat(lst.stream(), Stream.of(seg)).collect(Collectors.toList())
                ));

        // The from, to and includeHistoricalValue arguments are passed unchanged to materialize on
        // the mapped series.
        return jtx.map(this::reduceSegment).materialize(from, to, includeHistoricalValue);
    }

    public abstract OUT reduceSegment(List<Segment<IN>> segments);
}
