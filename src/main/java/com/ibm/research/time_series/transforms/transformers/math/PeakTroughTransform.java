/*
 * Finds turning points by tracking whether values rise or fall between consecutive observations.
 * When a rise turns into a fall, the previous observation is recorded as a peak; when a fall turns
 * into a rise, it is recorded as a trough. The Peaks setting decides which kinds are kept. The
 * first and last observations are never emitted.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.transformers.math.utils.Peaks;

import java.util.Iterator;

class PeakTroughTransform extends UnaryTransform<Double, Double> {

    private final static long serialVersionUID = 5039686021968418623L;
    private Peaks peaks;

    PeakTroughTransform(Peaks peaks) {
        this.peaks = peaks;
    }

    @Override
    public ObservationCollection<Double> evaluate(long start, long end, boolean inclusive) {

        ObservationCollection<Double> obsList = this.getTimeSeries().materialize(start, end, inclusive);
        // An empty range is returned as-is; the check is needed because ir.next() below would fail
        // on an empty iterator.
        if (obsList.isEmpty())
            return obsList;
        TSBuilder<Double> builder = Observations.newBuilder();
        Iterator<Observation<Double>> ir = obsList.iterator();
        Observation<Double> previous = ir.next();
        int direction = 0; // where up is 1, down is -1 , none is 0

        while (ir.hasNext()) {
            Observation<Double> curr = ir.next();

            // The direction stays 0 through a flat start, so leading equal values never produce a
            // peak or trough.
            if (direction == 0) {
                direction = curr.getValue() - previous.getValue() > 0 ? 1 :
                        curr.getValue() - previous.getValue() == 0 ? 0 : -1;
            } else if (direction == 1) {
                // Equal steps leave the direction unchanged, so on a plateau the last point is the
                // turning point: 1, 3, 3, 2 emits the second 3.
                if (curr.getValue() - previous.getValue() < 0) {
                    direction = -1;

                    if (this.peaks.equals(Peaks.PEAK) || this.peaks.equals(Peaks.PEAK_AND_TROUGH))
                        builder.add(new Observation<>(previous));

                }
            } else {
                // Mirrors the peak case: on a falling run, only a strict rise records the previous
                // point as a trough, and equal steps keep falling.
                if (curr.getValue() - previous.getValue() > 0) {
                    direction = 1;

                    if (this.peaks.equals(Peaks.TROUGH) || this.peaks.equals(Peaks.PEAK_AND_TROUGH))
                        builder.add(new Observation<>(previous));
                }
            }
            previous = curr;
        }

        return builder.result();
    }

    @Override
    public Object clone() {
        return new PeakTroughTransform(this.peaks);
    }
}
