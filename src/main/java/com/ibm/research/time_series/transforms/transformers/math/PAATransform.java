/*
 * Reduces the requested time range to a fixed number of equal-width time segments. Each segment
 * yields one observation whose value is the sum of the source values inside it and whose time tick
 * is the segment midpoint. Zero segments give an empty result.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;

class PAATransform extends UnaryTransform<Double, Double> {

    private static final long serialVersionUID = -353695260705961873L;

    private int segments;

    PAATransform(int segments) {
        this.segments = segments;
    }

    @Override
    public ObservationCollection<Double> evaluate(long start, long end, boolean inclusive) {
        MutableObservationCollection<Double> mutableResult = new MutableObservationCollection<>();
        for (int i = 0; i < this.segments; i++) {
            // Example with start 0, end 100 and 4 segments: the bounds are 0..24, 25..49, 50..74
            // and 75..100, with midpoints 12, 37, 62 and 87; each segment ends one tick before the
            // next begins.
            long currentStart = start + ((end - start) * i / this.segments);
            long currentEnd = start + ((end - start) * (i + 1) / this.segments) - 1;
            // Without this override the last segment would stop at end minus one, so the tick at
            // end would fall outside every segment.
            if (i == (this.segments - 1)) {
                currentEnd = end;
            }
            Double currentSum = this.getTimeSeries().reduceRange(MathReducers.sum(), currentStart, currentEnd, false);
            // just get the sum instead of an average for each segment, placed at the segment's midpoint
            long midPoint = ((currentStart + currentEnd) / 2);
            mutableResult.add(new Observation<>(midPoint, currentSum));
        }
        return mutableResult;
    }

    @Override
    public Object clone() {
        return new PAATransform(this.segments);
    }
}
