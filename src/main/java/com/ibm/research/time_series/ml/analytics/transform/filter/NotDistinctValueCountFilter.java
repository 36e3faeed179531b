/*
 * Inverts DistinctValueCountFilter: it runs that filter with the same threshold and returns null
 * when that filter would pass the series, and a PassThroughTransform when it would return null.
 * With a threshold of 3, a series with 2 distinct values passes here and one with 5 is rejected.
 */
package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;

/**
 * Does the opposite of {@link DistinctValueCountFilter}.
 * 
 */
public final class NotDistinctValueCountFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {

    private final int minDistinctCount;

    public NotDistinctValueCountFilter(int minDistinctCount) {
        if (minDistinctCount < 0) {
            throw new IllegalArgumentException(String.format("The count threshold must be non-negative, but got %d", minDistinctCount));
        }
        this.minDistinctCount = minDistinctCount;
    }

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> data) {
        // A new inner filter is built on each call. It holds only the threshold, and its null
        // check on data applies here too.
        DistinctValueCountFilter trainer = new DistinctValueCountFilter(minDistinctCount);
        PointwiseTransform<Observation<Double>, Observation<Double>> transform = trainer.train(data);
        // Any result other than a pass-through, including null, counts as a failure of the inner
        // check and so as a pass here.
        if (transform instanceof PassThroughTransform<?>) {
            return null;
        } else {
            return new PassThroughTransform<Observation<Double>>();
        }
    }

}
