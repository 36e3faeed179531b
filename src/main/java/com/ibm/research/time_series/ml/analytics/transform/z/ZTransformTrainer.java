/*
 * Fits a z-score transform from training observations. Their values are fed into a streaming
 * statistic calculator, whose mean and sample standard deviation become the parameters of a
 * ZTransform. When the data cannot supply a usable spread, a MissingValueTransform is returned
 * instead.
 */
package com.ibm.research.time_series.ml.analytics.transform.z;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.math.calculators.StatisticCalculator;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.missing_value.MissingValueTransform;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

public class ZTransformTrainer extends TransformTrainer<Observation<Double>, Observation<Double>> {

	/* (non-Javadoc)
	 * @see com.ibm.research.time_series.ml.analytics.transform.TransformTrainer#train(java.lang.Iterable)
	 */
	@Override
	public PointwiseTransform<Observation<Double>, Observation<Double>> train(
			final Iterable<Observation<Double>> observations) {
		
	    // Compute the statistics for the observations
        final StatisticCalculator core;
        // An empty input gives a count of 0, which skips to the MissingValueTransform fallback at
        // the end.
        if((core = UtilsData.asStreamingStatisticCalculator(UtilsObservation.asIterableValue(observations))).getCount() > 0) {
            final double mean = core.getMean(), sampleStdDev = core.getSampleStdDev();
            
            // Return a new transform
            if(UtilsMath.areEqual(0.0, sampleStdDev)) {
                // ZTransform rejects a non-positive standard deviation, so a zero spread is routed
                // here. For example, values 5, 5 and 5 have a sample standard deviation of 0.
                return new MissingValueTransform();
            } else {
            	return new ZTransform(mean, sampleStdDev);
            }
        }
        
		// If we get here the data set was empty
		return new MissingValueTransform();
	}

}
