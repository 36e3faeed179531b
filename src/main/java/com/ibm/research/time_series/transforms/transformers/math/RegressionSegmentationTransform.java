package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Bisection segmentation: the whole range starts as one segment, and the segment whose linear fit
 * scores lowest is split in half until every fit reaches minRSquared or there are maxSegments
 * segments. The score is r^2, adjusted for the segment's count unless ignoreN is set. Each segment
 * is emitted at its first tick with its regression of value against (tick - first tick).
 */
class RegressionSegmentationTransform extends UnaryTransform<Double, ModelBasedSegment<SimpleRegression, Double>> {

    private static final long serialVersionUID = 3526457218843212770L;

    private final double minRSquared;
    private final int maxSegments;
    private final boolean ignoreN;
    private final boolean materializeModel;

    RegressionSegmentationTransform(double minRSquared, int maxSegments, boolean ignoreN, boolean materializeModel) {
        this.minRSquared = minRSquared;
        this.maxSegments = maxSegments;
        this.ignoreN = ignoreN;
        this.materializeModel = materializeModel;
    }

    private static SimpleRegression fit(List<Observation<Double>> obs, int from, int to) {
        SimpleRegression regression = new SimpleRegression();
        long first = obs.get(from).getTimeTick();
        for (int i = from; i < to; i++) {
            regression.addData(obs.get(i).getTimeTick() - first, obs.get(i).getValue());
        }
        return regression;
    }

    private double score(SimpleRegression regression) {
        double sst = regression.getTotalSumSquares();
        // a flat segment is fitted exactly
        double r2 = sst == 0 || Double.isNaN(sst) ? 1.0 : 1.0 - regression.getSumSquaredErrors() / sst;
        long n = regression.getN();
        if (ignoreN || n <= 2) {
            return r2;
        }
        return 1.0 - (1.0 - r2) * (n - 1) / (n - 2);
    }

    @Override
    public ObservationCollection<ModelBasedSegment<SimpleRegression, Double>> evaluate(long start, long end, boolean inclusive) {
        List<Observation<Double>> obs = timeSeries.materialize(start, end, inclusive).toList();
        TSBuilder<ModelBasedSegment<SimpleRegression, Double>> builder = Observations.newBuilder();
        if (obs.isEmpty()) {
            return builder.result();
        }

        // segment i covers obs[bounds[i], bounds[i + 1])
        List<Integer> bounds = new ArrayList<>();
        bounds.add(0);
        bounds.add(obs.size());
        while (bounds.size() - 1 < maxSegments) {
            int worst = -1;
            double worstScore = Double.POSITIVE_INFINITY;
            for (int i = 0; i < bounds.size() - 1; i++) {
                int from = bounds.get(i);
                int to = bounds.get(i + 1);
                // a half must keep at least two observations to be fitted
                if (to - from < 4) {
                    continue;
                }
                double s = score(fit(obs, from, to));
                if (s < worstScore) {
                    worstScore = s;
                    worst = i;
                }
            }
            if (worst < 0 || worstScore >= minRSquared) {
                break;
            }
            bounds.add(worst + 1, (bounds.get(worst) + bounds.get(worst + 1)) / 2);
        }

        for (int i = 0; i < bounds.size() - 1; i++) {
            int from = bounds.get(i);
            int to = bounds.get(i + 1);
            MutableObservationCollection<Double> values = new MutableObservationCollection<>();
            for (int j = from; j < to; j++) {
                values.add(obs.get(j));
            }
            SimpleRegression regression = fit(obs, from, to);
            SimpleRegression model = materializeModel ? regression : new RegressionSummary(regression);
            long first = obs.get(from).getTimeTick();
            long last = obs.get(to - 1).getTimeTick();
            builder.add(first, new ModelBasedSegment<>(values, first, last, model));
        }
        return builder.result();
    }

    @Override
    public Object clone() {
        return new RegressionSegmentationTransform(minRSquared, maxSegments, ignoreN, materializeModel);
    }

    /**
     * A fitted regression reduced to its count, r^2 and sum of squared errors; it holds none of
     * the partial sums needed to predict or refit.
     */
    private static class RegressionSummary extends SimpleRegression {
        private static final long serialVersionUID = -5040409009346735925L;
        private final long n;
        private final double rSquare;
        private final double sumSquaredErrors;

        RegressionSummary(SimpleRegression regression) {
            this.n = regression.getN();
            this.rSquare = regression.getRSquare();
            this.sumSquaredErrors = regression.getSumSquaredErrors();
        }

        @Override
        public long getN() {
            return n;
        }

        @Override
        public double getRSquare() {
            return rSquare;
        }

        @Override
        public double getSumSquaredErrors() {
            return sumSquaredErrors;
        }
    }
}
