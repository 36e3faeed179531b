package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.List;

/**
 * Splits the observations of the evaluated range into consecutive runs. Subclasses give the index
 * at which each run starts; each run is emitted at the tick of its first observation.
 */
abstract class SplitSegmentation<T> extends UnaryTransform<T, Segment<T>> {

    private static final long serialVersionUID = -1837421896338316185L;

    /**
     * The start index of each run, in increasing order, the first being 0.
     */
    protected abstract List<Integer> splits(List<Observation<T>> observations);

    protected Segment<T> toSegment(List<Observation<T>> observations, int from, int to) {
        MutableObservationCollection<T> values = new MutableObservationCollection<>();
        for (int i = from; i < to; i++) {
            values.add(observations.get(i));
        }
        return Segment.fromSeries(values);
    }

    @Override
    public ObservationCollection<Segment<T>> evaluate(long start, long end, boolean inclusive) {
        List<Observation<T>> observations = timeSeries.materialize(start, end, inclusive).toList();
        TSBuilder<Segment<T>> builder = Observations.newBuilder();
        if (observations.isEmpty()) {
            return builder.result();
        }
        List<Integer> splits = splits(observations);
        splits.add(observations.size());
        for (int i = 0; i < splits.size() - 1; i++) {
            builder.add(observations.get(splits.get(i)).getTimeTick(), toSegment(observations, splits.get(i), splits.get(i + 1)));
        }
        return builder.result();
    }
}
