/*
 * Outer-joins two keyed streams key by key by walking both sorted collections in tick order. Where
 * both sides have a tick, their values are combined. Where only one side has it, the missing value
 * is interpolated from the other side's observations before and after that tick. Per key it keeps
 * a cursor, the last emitted tick and a cutoff for each side; combine updates them, and
 * publishState asks each source to drop observations up to its cutoff, so the history the
 * interpolators need is kept. The walk stops when the other side has too few future observations,
 * and those ticks are tried again on a later call.
 */
package unnamed;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.functions.Interpolator;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TRS;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

public final class InterpolatedOuterJoin<K, LEFT, RIGHT, OUT> extends BinaryJoinStream<K, LEFT, RIGHT, OUT> {

    // attributes
    private Interpolator<LEFT> leftInterpolator;
    private Interpolator<RIGHT> rightInterpolator;

    /**
     * Builds each output value from a left and a right value, whether observed or interpolated.
     */
    private BinaryMapFunction<LEFT, RIGHT, OUT> combiner;
    /**
     * Per key, the tick up to which left observations may be dropped; it is recomputed after every
     * emitted tick.
     */
    private Map<K, Long> leftCutoffs;
    /**
     * Per key, the tick up to which right observations may be dropped, using the same rule as the
     * left.
     */
    private Map<K, Long> rightCutoffs;
    /**
     * Per key, the tick of the last step taken.
     */
    private Map<K, Long> cursors;
    /**
     * Per key, the tick of the last observation emitted. Later calls skip ticks at or before it,
     * which stay in the collections only as interpolation history.
     */
    private Map<K, Long> emitted;

    // constructor
    public InterpolatedOuterJoin(StreamMultiTimeSeries<K, LEFT> leftStream, StreamMultiTimeSeries<K, RIGHT> rightStream,
            BinaryMapFunction<LEFT, RIGHT, OUT> combiner,
            Interpolator<LEFT> leftInterpolator, Interpolator<RIGHT> rightInterpolator,
            TRS trs) {
        super(leftStream, rightStream, trs);
        this.combiner = combiner;
        this.leftInterpolator = leftInterpolator;
        this.rightInterpolator = rightInterpolator;
        this.leftCutoffs = new HashMap<>();
        this.rightCutoffs = new HashMap<>();
        this.cursors = new HashMap<>();
        this.emitted = new HashMap<>();
    }

    @Override
    protected final Optional<ObservationCollection<OUT>> combine(K key, ObservationCollection<LEFT> leftCollection, ObservationCollection<RIGHT> rightCollection) {

        // If either side is empty for this key, nothing is emitted and the per-key state is left
        // unchanged.
        if (!leftCollection.isEmpty() && !rightCollection.isEmpty()) {

            // Collects this call's output; a break or exception still keeps whatever was added
            // before it.
            TSBuilder builder = Observations.newBuilder();
            try {
                Iterator<Observation<LEFT>> leftIter = leftCollection.iterator();
                Iterator<Observation<RIGHT>> rightIter = rightCollection.iterator();
    
                // Both collections are non-empty here, so both next() calls succeed. The cursor
                // starts on a key's first call at the earlier of the two first ticks; the loops
                // below skip the ticks already emitted.
                Observation<LEFT> leftObs = leftIter.next();
                Observation<RIGHT> rightObs = rightIter.next();
    
                // initialize cursor
                cursors.putIfAbsent(key, Math.min(leftObs.getTimeTick(), rightObs.getTimeTick()));
    
                // move cursors to cursor element
                while ((leftObs != null) && leftObs.getTimeTick() <= emitted.getOrDefault(key, Long.MIN_VALUE)) {
                    if (leftIter.hasNext()) {
                        leftObs = leftIter.next();
                    } else {
                        leftObs = null;
                    }
                }
    
                while ((rightObs != null) && rightObs.getTimeTick() <= emitted.getOrDefault(key, Long.MIN_VALUE)) {
                    if (rightIter.hasNext()) {
                        rightObs = rightIter.next();
                    } else {
                        rightObs = null;
                    }
                }
    
                // join
                while ((leftObs != null) || (rightObs != null)) {
    
                    // conditions for choosing position of leftObs and rightObs for comparison
                    int condition;
    
                    // pick the side with the earliest tick and move the cursor there
                    if (rightObs == null) {
                        // Condition 0 means only the left has an observation at the cursor, 1
                        // means only the right, and 2 means both.
                        condition = 0;
                        cursors.put(key, leftObs.getTimeTick());
                    } else if (leftObs == null) {
                        condition = 1;
                        cursors.put(key, rightObs.getTimeTick());
                    } else if (leftObs.getTimeTick() < rightObs.getTimeTick()) {
                        condition = 0;
                        cursors.put(key, leftObs.getTimeTick());
                    } else if (leftObs.getTimeTick() > rightObs.getTimeTick()) {
                        condition = 1;
                        cursors.put(key, rightObs.getTimeTick());
                    } else {
                        condition = 2;
                        cursors.put(key, leftObs.getTimeTick());
                    }
    
                    if (condition == 0) {
    
                        // interpolate from the right
                        ObservationCollection<RIGHT> future = rightCollection.tailSet(cursors.get(key), false);
    
                        // check if you can interpolate
                        if (future.size() < rightInterpolator.getFutureSize()) {
                            // Too few right observations after the cursor: stop without emitting.
                            // emitted is not advanced, so a later call starts again at this left
                            // tick.
                            break;
                        }
    
                        // interpolate and add to builder
                        RIGHT rightValue = rightInterpolator.interpolate(
                                TimeSeriesUtils.takeBefore(rightInterpolator.getHistorySize(), cursors.get(key), rightCollection),
                                TimeSeriesUtils.takeAfter(rightInterpolator.getFutureSize(), cursors.get(key), rightCollection),
                                cursors.get(key));
    
                        // The output tick is the cursor, which is the left tick, and the right
                        // value is interpolated around it.
                        builder.add(cursors.get(key), combiner.evaluate(leftObs.getValue(), rightValue));
    
                        // advance iterator
                        if (leftIter.hasNext()) {
                            leftObs = leftIter.next();
                        } else {
                            leftObs = null;
                        }
    
                    } else if (condition == 1) {
    
                        // interpolate from the left
                        ObservationCollection<LEFT> future = leftCollection.tailSet(cursors.get(key), false);
    
                        // check if you can interpolate
                        if (future.size() < leftInterpolator.getFutureSize()) {
                            // Mirror of the left case: the right tick waits until the left has
                            // enough observations after it.
                            break;
                        }
    
                        // interpolate and add to builder
                        LEFT leftValue = leftInterpolator.interpolate(
                                TimeSeriesUtils.takeBefore(leftInterpolator.getHistorySize(), rightObs.getTimeTick(), leftCollection),
                                TimeSeriesUtils.takeAfter(leftInterpolator.getFutureSize(), rightObs.getTimeTick(), leftCollection),
                                cursors.get(key));
    
                        // The windows are taken around rightObs's tick, which equals the cursor in
                        // this branch.
                        builder.add(cursors.get(key), combiner.evaluate(leftValue, rightObs.getValue()));
    
                        // advance iterator
                        if (rightIter.hasNext()) {
                            rightObs = rightIter.next();
                        } else {
                            rightObs = null;
                        }
    
                    } else {
                        // just add the result
                        builder.add(cursors.get(key), combiner.evaluate(leftObs.getValue(), rightObs.getValue()));
    
                        // Equal ticks advance both sides, so the tick is emitted once.
                        if (leftIter.hasNext()) {
                            leftObs = leftIter.next();
                        } else {
                            leftObs = null;
                        }
    
                        if (rightIter.hasNext()) {
                            rightObs = rightIter.next();
                        } else {
                            rightObs = null;
                        }
    
                    }
    
                    // Records the tick as done so the catch-up loops skip it on later calls.
                    emitted.put(key, cursors.get(key));

                    // update cutoffs
                    if (leftInterpolator.getHistorySize() == 0) {
                        // With no history needed, drop everything up to the cursor. If the
                        // collection starts at or after the cursor, drop only below it, e.g.
                        // cursor 5 and first tick 5 give cutoff 4. Otherwise drop below the first
                        // tick of the history window takeBefore returns.
                        leftCutoffs.put(key, cursors.get(key));
                    } else if (leftCollection.first().getTimeTick() >= cursors.get(key)) {
                        leftCutoffs.put(key, cursors.get(key) - 1);
                    } else {
                        leftCutoffs.put(key, TimeSeriesUtils.takeBefore(leftInterpolator.getHistorySize(), cursors.get(key), leftCollection).first().getTimeTick() - 1);
                    }
    
                    // Same cutoff rule for the right side with its own interpolator's history
                    // size.
                    if (rightInterpolator.getHistorySize() == 0) {
                        rightCutoffs.put(key, cursors.get(key));
                    } else if (rightCollection.first().getTimeTick() >= cursors.get(key)) {
                        rightCutoffs.put(key, cursors.get(key) - 1);
                    } else {
                        rightCutoffs.put(key, TimeSeriesUtils.takeBefore(rightInterpolator.getHistorySize(), cursors.get(key), rightCollection).first().getTimeTick() - 1);
                    }
    
                }
            } catch (TSRuntimeException e) {
                // stop joining and keep what was built so far
            }

            // An empty builder means no output for this key in this call.
            if (builder.isEmpty()) {
                return Optional.empty();
            } else {
                return Optional.of(builder.result());
            }

        } else {
            return Optional.empty();
        }

    }

    @Override
    protected final void publishState() {
        // Each source is trimmed by its own cutoff map.
        leftSource.removeObservationsUpTo(leftCutoffs);
        rightSource.removeObservationsUpTo(rightCutoffs);
    }

}
