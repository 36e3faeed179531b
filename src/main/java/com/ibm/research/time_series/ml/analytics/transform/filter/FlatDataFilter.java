package com.ibm.research.time_series.ml.analytics.transform.filter;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.FlatCheckParameters;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

/**
 * Checks if the data is flat.
 * <p>
 * If {@link FlatCheckParameters#extremeOutlierFlatCheck()} is true, then the method checks if the values are 
 * all the same, ignoring possible extreme outlier values.
 * 
 */
public final class FlatDataFilter extends TransformTrainer<Observation<Double>, Observation<Double>> {

    /**
     * Set only in the constructors.
     */
    private boolean extremeOutlierFlatCheck;

    /**
     * Enables the extreme outlier flat check.
     */
    public FlatDataFilter() {
        // The default enables the check that ignores extreme outliers.
        this.extremeOutlierFlatCheck = true;
    }

    /**
     * Configures itself according to the given parameters.
     */
    public FlatDataFilter(FlatCheckParameters parameters) {
        // The parameters are dereferenced immediately, so null is not accepted.
        this.extremeOutlierFlatCheck = parameters.extremeOutlierFlatCheck();
    }

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> data) {
        if (data == null) {
            throw new NullPointerException("The data cannot be null");
        }
        Iterable<Double> values = UtilsObservation.asIterableValue(data);
        boolean isFlat = UtilsMath.isFlat(values, extremeOutlierFlatCheck);
        // Flat data is rejected with null, and any other data passes through unchanged.
        if (isFlat) {
            return null;
        } else {
            return new PassThroughTransform<Observation<Double>>();
        }
    }

}
