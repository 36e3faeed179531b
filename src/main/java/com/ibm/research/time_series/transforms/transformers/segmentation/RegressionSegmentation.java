package com.ibm.research.time_series.transforms.transformers.segmentation;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.containers.ModelBasedSegment;

import java.util.List;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Greedy piecewise-linear segmentation. A segment grows one observation at a time while the
 * regression of value against (tick - segment start) keeps the mean absolute residual within
 * maxError (residuals relative to the value when useRelativeError is set). When the next
 * observation breaks the bound, up to skip further observations are tried, so that a segment can
 * grow past an outlier, before the segment is closed. Each segment
 * ends where the next one starts, so every segment of two or more observations has a fitted
 * line. Segments are ModelBasedSegments holding their regression.
 */
class RegressionSegmentation extends UnaryTransform<Double, Segment<Double>> {

    private static final long serialVersionUID = -6468526925262536812L;
    private final double maxError;
    private final int skip;
    private final boolean useRelativeError;
    private final boolean approximateIntercept;

    RegressionSegmentation(double maxError, int skip, boolean useRelativeError, boolean approximateIntercept) {
        this.maxError = maxError;
        this.skip = skip;
        this.useRelativeError = useRelativeError;
        this.approximateIntercept = approximateIntercept;
    }

    private SimpleRegression fit(List<Observation<Double>> obs, int from, int to) {
        SimpleRegression regression = new SimpleRegression(approximateIntercept);
        long first = obs.get(from).getTimeTick();
        for (int i = from; i < to; i++) {
            regression.addData(obs.get(i).getTimeTick() - first, obs.get(i).getValue());
        }
        return regression;
    }

    private boolean fits(List<Observation<Double>> obs, int from, int to) {
        SimpleRegression regression = fit(obs, from, to);
        long first = obs.get(from).getTimeTick();
        double error = 0;
        for (int i = from; i < to; i++) {
            double value = obs.get(i).getValue();
            double residual = Math.abs(value - regression.predict(obs.get(i).getTimeTick() - first));
            error += useRelativeError && value != 0 ? residual / Math.abs(value) : residual;
        }
        // a NaN error (no line can be fitted) never fits
        return error / (to - from) <= maxError;
    }

    @Override
    public ObservationCollection<Segment<Double>> evaluate(long start, long end, boolean inclusive) {
        List<Observation<Double>> obs = timeSeries.materialize(start, end, inclusive).toList();
        TSBuilder<Segment<Double>> builder = Observations.newBuilder();
        int from = 0;
        while (from < obs.size()) {
            // to is exclusive
            int to = from + 1;
            while (to < obs.size()) {
                int next = -1;
                for (int k = to + 1; k <= Math.min(obs.size(), to + 1 + skip); k++) {
                    if (fits(obs, from, k)) {
                        next = k;
                        break;
                    }
                }
                if (next < 0) {
                    break;
                }
                to = next;
            }
            MutableObservationCollection<Double> values = new MutableObservationCollection<>();
            for (int i = from; i < to; i++) {
                values.add(obs.get(i));
            }
            long first = obs.get(from).getTimeTick();
            builder.add(first, new ModelBasedSegment<>(values, first, obs.get(to - 1).getTimeTick(), fit(obs, from, to)));
            if (to == obs.size()) {
                break;
            }
            // the next segment starts at this one's last observation, unless this one is a single
            // observation
            from = to - 1 > from ? to - 1 : to;
        }
        return builder.result();
    }

    @Override
    public Object clone() {
        return new RegressionSegmentation(maxError, skip, useRelativeError, approximateIntercept);
    }
}
