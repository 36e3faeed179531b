/*
 * Flags points that stray from a rolling baseline. For each observation after the first window
 * ones, the mean and standard deviation of the preceding window values are computed, and a point
 * further than threshold deviations from that mean is marked. Flagged points are blended into a
 * separate filtered copy by the influence factor, so later windows see damped values. Signals are
 * 1.0, -1.0 or 0.0 depending on the Peaks mode.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.MutableObservationCollection;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.reducers.math.MathReducers;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;

import java.util.ArrayList;
import java.util.List;

class MovingAveragePeakTroughTransform extends UnaryTransform<Double, Double> {

    private final int window;
    private final double threshold;
    private final double influence;
    private Peaks peaks;

    public MovingAveragePeakTroughTransform (int retrolag, double threshold, double influence, Peaks peaks) {
        this.window = retrolag;
        this.threshold = threshold;
        this.influence = influence;
        this.peaks = peaks;

    }

    @Override
    public ObservationCollection<Double> evaluate(long start, long end, boolean inclusive) {
        List<Observation<Double>> obsList = timeSeries.materialize(start, end,  inclusive).toList();
        List<Observation<Double>> filteredValues = new ArrayList<>(timeSeries.materialize(start, end, inclusive)
                .toList()); // to not modify original list with influence
        TSBuilder tsBuilder = Observations.newBuilder();

        // The first window observations have no full history and produce no output; a range with
        // window or fewer points yields an empty series.
        for (int i=this.window; i<obsList.size(); i++) {
            // subList is a view over filteredValues, so damped values written at earlier indices
            // feed into this window's statistics.
            List<Observation<Double>> windowList = filteredValues.subList(i-this.window, i);
            BoundTimeSeries<Double> windowTS = new BoundTimeSeries<Double>(new MutableObservationCollection(windowList,
                    false, timeSeries.getTRS()));
            double windowMean = windowTS.reduce(MathReducers.average());
            double windowStdDev = windowTS.reduce(MathReducers.standardDeviation());
            Observation<Double> currPoint = obsList.get(i);

            // Example with window 3 over 1, 1, 1, 5 and threshold 2: the mean is 1 and the
            // deviation 0, so |5-1| = 4 exceeds 0 and the point is flagged. A zero deviation flags
            // any value that differs from the mean.
            if (Math.abs(currPoint.getValue() - windowMean) > (this.threshold * windowStdDev)) {
                // In PEAK mode a downward outlier is still recorded as 0.0, and any mode other
                // than the two named ones reports only downward outliers, as -1.0.
                if (this.peaks.equals(Peaks.PEAK_AND_TROUGH)) {
                    tsBuilder.add(currPoint.getTimeTick(), currPoint.getValue() > windowMean? 1.0 : -1.0);
                } else if (this.peaks.equals(Peaks.PEAK)) {
                    tsBuilder.add(currPoint.getTimeTick(), currPoint.getValue() > windowMean? 1.0 : 0.0);
                } else {
                    tsBuilder.add(currPoint.getTimeTick(), currPoint.getValue() > windowMean? 0.0 : -1.0);
                }
                // Influence 1 keeps the raw value and influence 0 copies the previous filtered
                // value; for example, influence 0.5 with raw 5 and previous 1 stores 3.
                Double value = this.influence * obsList.get(i).getValue() + (1-this.influence) * filteredValues.get
                        (i-1).getValue();
                filteredValues.set(i, new Observation<>(obsList.get(i).getTimeTick(), value));
            } else {
                tsBuilder.add(currPoint.getTimeTick(), 0.0);
            }
        }
        return tsBuilder.result();
    }

    @Override
    public Object clone() {
        return new MovingAveragePeakTroughTransform(this.window, this.threshold, this.influence, this.peaks);
    }
}
