package com.ibm.research.time_series.transforms.transformers.math.containers;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

/**
 * A segment together with the model fitted to its observations.
 *
 * @param <M> the model type
 * @param <T> the value type
 */
public class ModelBasedSegment<M, T> extends Segment<T> {
    private static final long serialVersionUID = -8467003217232094423L;

    private final M model;

    public ModelBasedSegment(ObservationCollection<T> observations, long start, long end, M model) {
        super(observations, start, end, null);
        this.model = model;
    }

    public M model() {
        return model;
    }
}
