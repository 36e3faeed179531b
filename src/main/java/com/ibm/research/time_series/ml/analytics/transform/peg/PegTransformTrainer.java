package com.ibm.research.time_series.ml.analytics.transform.peg;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PassThroughTransform;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformTrainer;
import com.ibm.research.time_series.ml.analytics.transform.TransformedIterable;
import com.ibm.research.time_series.ml.analytics.transform.delta.DeltaTransform;
import com.ibm.research.time_series.ml.analytics.transform.ma.LeftMovingAverageTransform;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsAlgorithms;
import com.ibm.research.time_series.ml.data.iterable.MissingDataFilter;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.Iterator;

/**
 * A transform trainer for the peg transform.
 */
public class PegTransformTrainer extends TransformTrainer<Observation<Double>, Observation<Double>> {

    /**
     * The minimum available intervals required.
     */
    private final int minAvailableIntervals;

    /**
     * The aggregation interval.
     */
    private final long aggregationInterval;

    /**
     * A constructor.
     *
     * @param trainerParameters The trainer parameters
     * @param aggregationInterval the aggregation interval of the data
     */
    public PegTransformTrainer(PegTransformTrainerParameters trainerParameters, long aggregationInterval) {

        if (trainerParameters == null) {
            throw new NullPointerException("The trainer parameters cannot be null");
        }

        this.minAvailableIntervals = UtilsAlgorithms.getDataAvailabilityThresholdIntervals(
                trainerParameters.getTrainingWindowSize(), aggregationInterval, trainerParameters.getDataAvailabilityThreshold());
        this.aggregationInterval = aggregationInterval;
    }
    
    @Override
    public PointwiseTransform<Observation<Double>, Observation<Double>> train(Iterable<Observation<Double>> observationIterable) {
        // The legacy check runs only when isPegged says no. The input is walked several times
        // across the two checks, so it must support repeated iteration.
        if (isPegged(observationIterable) || isPeggedLegacy(observationIterable)) {
            return new PegTransform(aggregationInterval);
        } else {
            return new PassThroughTransform<Observation<Double>>();
        }
    }

    /**
     * Pegged here means few distinct deltas, a zero delta only rarely, and a smoothed signal that
     * almost never falls. Missing values are dropped before each count.
     */
    public static final boolean isPegged(Iterable<Observation<Double>> observationIterable) {
        MissingDataFilter deltaFilteredIt = new MissingDataFilter(
                new TransformedIterable<>(new DeltaTransform(), observationIterable));
        
        Iterable<Double> deltaFiltered = UtilsObservation.asIterableValue(deltaFilteredIt);
        
        // The time series is only a candidate if its deltas take at most this many distinct values
        boolean result = UtilsMath.countDistinctValues(deltaFiltered) <= 50;
        
        if (!result)
            return false;
        
        // Percentages are compared against 5.0 with Double.compare, which sorts NaN above every
        // number, so a NaN percentage counts as not pegged both here and in the final check.
        double zeroPercentage = UtilsMath.getPercentageOfGivenValue(deltaFiltered, 0.0);
        
        if (Double.compare(zeroPercentage, 5.0) >= 0) {
            return false;
        }
        
        // the deltas of the moving average must be negative less than 5% of the time
        deltaFilteredIt = new MissingDataFilter(
                new TransformedIterable<>(new DeltaTransform(),
                        new MissingDataFilter(new TransformedIterable<>(new LeftMovingAverageTransform(5), observationIterable))));
        
        deltaFiltered = UtilsObservation.asIterableValue(deltaFilteredIt);
        
        double negPercentage = UtilsMath.getPercentageOfNegativeValues(deltaFiltered);
        
        return Double.compare(negPercentage, 5.0) < 0;
    }

    /**
     * Predicts if a time series is pegged or not.
     *
     * @return True if pegged, False otherwise
     */
    @Deprecated
    public final boolean isPeggedLegacy(Iterable<Observation<Double>> observationIterable) {

        Iterable<Double> observationIterator = UtilsObservation.asIterableValue(observationIterable);

        // Minimum number of observations needed
        int numObsNeeded = this.minAvailableIntervals;

        PegType result;
        double currentValue;
        double lastValue = -1.0e9;
        double secondLastValue = -1.0e9;
        double thirdLastValue = -1.0e9;
        int risingValueCount = 0;
        boolean inAValley = false;
        int valleyCount = 0;
        int historyCount = 0;

        Iterator<Double> obsItr = observationIterator.iterator();

        while (obsItr.hasNext()) {

            currentValue = obsItr.next();

            if (!UtilsMath.isMissingValue(currentValue)) {
                historyCount++;
                if (currentValue < 0) { // assume unpegged if there is any negative value
                    result = PegType.IS_DEFINITELY_NOT_PEGGED;
                    return result == PegType.IS_PEGGED;
                }
            }

            // not pegged if the last 4 values are falling
            if (!UtilsMath.isMissingValue(currentValue) && !UtilsMath.isMissingValue(lastValue) && !UtilsMath.isMissingValue(secondLastValue)
                    && !UtilsMath.isMissingValue(thirdLastValue) && (currentValue < lastValue) && (lastValue < secondLastValue)
                    && (secondLastValue < thirdLastValue)) {
                result = PegType.IS_NOT_PEGGED;
                return result == PegType.IS_PEGGED;
            }

            // Count the valleys; a dip to more than a quarter of the last value means not pegged
            if (!UtilsMath.isMissingValue(currentValue) && !UtilsMath.isMissingValue(lastValue) && (currentValue < lastValue) && (!inAValley)) {
                // Example: after 100, a drop to 30 ends the check as not pegged, while a drop to
                // 20 starts a valley. A run of consecutive drops counts as one valley and skips
                // this check until a non-falling value arrives.
                boolean dipsSlightly = currentValue > (lastValue * 0.25);
                if (dipsSlightly) {
                    result = PegType.IS_NOT_PEGGED;
                    return result == PegType.IS_PEGGED;
                }
                inAValley = true;
                valleyCount++;
            } else if (!UtilsMath.isMissingValue(currentValue) && !(currentValue < lastValue)) {
                // Only a non-falling, non-missing value leaves a valley. Missing values keep the
                // current valley state.
                inAValley = false;
            }

            if (!UtilsMath.isMissingValue(currentValue)) {
                // Count the number of times the signal rises
                if (!UtilsMath.isMissingValue(lastValue) && (currentValue > lastValue)) {
                    risingValueCount++;
                }

                // The history shifts only on non-missing values, so the falling and valley checks
                // compare across missing points instead of resetting.
                thirdLastValue = secondLastValue;
                secondLastValue = lastValue;
                lastValue = currentValue;
            }
        }

        // Too few non-missing values gives NO_DATA, which, like every outcome except IS_PEGGED,
        // returns false. Example for the valley rule: with 100 values, 6 valleys give 120 > 100
        // and the series is not pegged, while 5 valleys still pass.
        if (historyCount < numObsNeeded) {
            // not enough data to make a decision
            result = PegType.NO_DATA;
        } else if (historyCount < 0) {
            result = PegType.IS_NOT_PEGGED;
        } else if ((valleyCount * 20) > historyCount) {
            // more than 5% of the values start a valley
            result = PegType.IS_NOT_PEGGED;
        } else if (risingValueCount == 0) {
            // the values never rise
            result = PegType.IS_NOT_PEGGED;
        } else {
            // This is reached only with enough data, few valleys, at least one rise, no negative
            // value and no run of four strictly falling values.
            result = PegType.IS_PEGGED;
        }

        return result == PegType.IS_PEGGED;
    }

    /**
     * The outcomes of the legacy peg detection.
     */
    enum PegType {
        NO_DATA,
        UNKNOWN,
        IS_PEGGED,
        IS_NOT_PEGGED,
        IS_DEFINITELY_NOT_PEGGED,
    }
    
}
