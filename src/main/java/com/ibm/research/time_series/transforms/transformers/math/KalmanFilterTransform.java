/*
 * Smooths a numeric series with a Kalman filter from Apache Commons Math, whose process and
 * measurement models come from the matrices and initial state vector given at construction. For
 * each requested range, evaluate materializes the source, starts a fresh filter from those models,
 * and runs one predict and one correct step per observation. It emits the first state component at
 * the same time tick, giving one output observation per input observation.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import org.apache.commons.math3.filter.DefaultMeasurementModel;
import org.apache.commons.math3.filter.DefaultProcessModel;
import org.apache.commons.math3.filter.KalmanFilter;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

class KalmanFilterTransform extends UnaryTransform<Double, Double> {

    /**
     * Kept so evaluate and clone can rebuild the models: errorCovarianceMatrix is the initial
     * estimate error covariance and internalStateVector the initial state.
     */
    private RealMatrix stateTransitionMatrix, controlInputMatrix, measurementMatrix,
            processNoiseCovarianceMatrix, measurementNoiseCovarianceMatrix, errorCovarianceMatrix;
    private RealVector internalStateVector;
    private KalmanFilter filter;

    KalmanFilterTransform(RealMatrix stateTransitionMatrix, RealMatrix controlInputMatrix, RealMatrix
            measurementMatrix, RealMatrix processNoiseCovarianceMatrix, RealMatrix measurementNoiseCovarianceMatrix,
                          RealMatrix errorCovarianceMatrix, RealVector internalStateVector) {

        this.stateTransitionMatrix = stateTransitionMatrix;
        this.controlInputMatrix = controlInputMatrix;
        this.measurementMatrix = measurementMatrix;
        this.processNoiseCovarianceMatrix = processNoiseCovarianceMatrix;
        this.measurementNoiseCovarianceMatrix = measurementNoiseCovarianceMatrix;
        this.errorCovarianceMatrix = errorCovarianceMatrix;
        this.internalStateVector = internalStateVector;

        DefaultProcessModel pm = new DefaultProcessModel(this.stateTransitionMatrix, this.controlInputMatrix, this
                .processNoiseCovarianceMatrix, internalStateVector, this.errorCovarianceMatrix);
        DefaultMeasurementModel mm = new DefaultMeasurementModel(this.measurementMatrix,
                this.measurementNoiseCovarianceMatrix);
        // Each evaluate call builds its own filter starting from internalStateVector. Every
        // observation within one call continues from the last estimate.
        filter = new KalmanFilter(pm, mm);
    }

    @Override
    public ObservationCollection<Double> evaluate(long start, long end, boolean inclusive) {

        TSBuilder tsBuilder = Observations.newBuilder();
        ObservationCollection<Double> data = this.getTimeSeries().materialize(start, end, inclusive);
        // A local filter is built per call so that separate ranges never continue each other's
        // estimates; every range restarts from internalStateVector and errorCovarianceMatrix.
        KalmanFilter filter = new KalmanFilter(
                new DefaultProcessModel(stateTransitionMatrix, controlInputMatrix, processNoiseCovarianceMatrix,
                        internalStateVector, errorCovarianceMatrix),
                new DefaultMeasurementModel(measurementMatrix, measurementNoiseCovarianceMatrix));

        for (Observation<Double> o : data) {

            // The no-argument predict applies only the state transition and process noise; no
            // control vector is supplied, so controlInputMatrix does not enter the prediction
            // here.
            filter.predict();
            // The measurement has one element, so measurementMatrix needs exactly one row; correct
            // rejects a vector whose size differs from that row count.
            RealVector observation = new ArrayRealVector(new double[]{o.getValue()});

            /** Correct the Kalman filter's state vector estimate with the observation. **/
            filter.correct(observation);
            // Index 0 means the smoothed quantity must be the first state component; with a
            // two-element state such as value and rate, only the value is emitted.
            double value = filter.getStateEstimation()[0];

            tsBuilder.add(new Observation<>(o.getTimeTick(), value));
        }

        return tsBuilder.result();
    }

    @Override
    public Object clone() {
        // The copy receives the same matrix and vector references and builds its own models from
        // them.
        return new KalmanFilterTransform(stateTransitionMatrix, controlInputMatrix, measurementMatrix,
                processNoiseCovarianceMatrix, measurementNoiseCovarianceMatrix, errorCovarianceMatrix,
                internalStateVector);
    }
}
