package com.ibm.research.time_series.transforms.interpolators;

import com.ibm.research.time_series.core.core_transforms.general.GenericInterpolators;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;

/**
 * Numeric interpolators over up to historySize observations before the tick and futureSize after
 * it. linear gives defaultValue when fewer are available; cubic uses those that are there.
 */
public class Interpolators {

    /**
     * The value on the straight line between the last observation before the tick and the first
     * one after it.
     */
    public static Interpolator<Double> linear(Double defaultValue, int historySize, int futureSize) {
        return GenericInterpolators.create((history, future, timeTick) -> {
            if (history.isEmpty() || future.isEmpty()) {
                return defaultValue;
            }
            Observation<Double> before = history.last();
            Observation<Double> after = future.first();
            if (after.getTimeTick() == before.getTimeTick()) {
                return before.getValue();
            }
            double slope = (after.getValue() - before.getValue()) / (after.getTimeTick() - before.getTimeTick());
            return before.getValue() + slope * (timeTick - before.getTimeTick());
        }, defaultValue, historySize, futureSize);
    }

    /**
     * The value of the natural cubic spline through the last historySize observations before the
     * tick and the first futureSize after it; with fewer than three points, none on one side, or
     * both sides sharing a tick, linear(defaultValue, 1, 1) is used.
     */
    public static Interpolator<Double> cubic(Double defaultValue, int historySize, int futureSize) {
        Interpolator<Double> spline = (history, future, timeTick) -> {
            List<Observation<Double>> points = new ArrayList<>();
            List<Observation<Double>> before = history.toList();
            points.addAll(before.subList(Math.max(0, before.size() - historySize), before.size()));
            List<Observation<Double>> after = future.toList();
            points.addAll(after.subList(0, Math.min(futureSize, after.size())));
            if (points.size() < 3 || history.isEmpty() || future.isEmpty()
                    || history.last().getTimeTick() == future.first().getTimeTick()) {
                return linear(defaultValue, 1, 1).interpolate(history, future, timeTick);
            }
            double[] x = points.stream().mapToDouble(Observation::getTimeTick).toArray();
            double[] y = points.stream().mapToDouble(Observation::getValue).toArray();
            return new SplineInterpolator().interpolate(x, y).value(timeTick);
        };
        return new Interpolator<Double>() {
            @Override
            public Double interpolate(BoundTimeSeries<Double> history, BoundTimeSeries<Double> future, long timeTick) {
                return spline.interpolate(history, future, timeTick);
            }

            @Override
            public int getHistorySize() {
                return historySize;
            }

            @Override
            public int getFutureSize() {
                return futureSize;
            }
        };
    }
}
