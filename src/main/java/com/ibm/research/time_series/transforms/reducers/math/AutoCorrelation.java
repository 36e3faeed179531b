package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.ArrayList;
import java.util.List;

/**
 * Normalized autocorrelation for lags 0 to n-1: the non-negative half of the cross-correlation of
 * the segment with itself, so lag 0 gives 1 (all zeros for a constant segment).
 */
class AutoCorrelation extends UnaryReducer<Double, List<Double>> {

    private static final long serialVersionUID = -6995937722811669003L;

    @SuppressWarnings("unchecked")
    @Override
    public List<Double> reduceSegment(Segment<Double> segment) {
        if (segment.isEmpty()) {
            return new ArrayList<>();
        }
        List<Double> cross = (List<Double>) new CrossCorrelation().reduceSegment(segment, segment);
        return new ArrayList<>(cross.subList(segment.size() - 1, cross.size()));
    }
}
