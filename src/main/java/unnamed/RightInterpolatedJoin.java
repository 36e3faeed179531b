/*
 * Joins two keyed streams key by key on the left's ticks. Each left observation is paired with the
 * first right observation at or after its tick. An equal tick combines the two values directly,
 * unless skipEqualTicks is set; a later right tick means the right value is interpolated at the
 * left tick. Per-key cutoffs record how far each source can be dropped, keeping the right history
 * the interpolator needs, and publishState applies them. The walk stops when the right side runs
 * out or lacks enough future observations, and the remaining left observations are handled on
 * later calls.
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

public final class RightInterpolatedJoin<K, LEFT, RIGHT, OUT> extends BinaryJoinStream<K, LEFT, RIGHT, OUT> {

    // attributes
    private Interpolator<RIGHT> rightInterpolator;

    /**
     * Builds each output value from a left value and a right value, either observed or
     * interpolated.
     */
    private BinaryMapFunction<LEFT, RIGHT, OUT> combiner;
    /**
     * Per key, the tick up to which left observations may be dropped; it advances as left
     * observations are matched, interpolated or found unmatched.
     */
    private Map<K, Long> leftCutoffs;
    /**
     * Per key, the tick up to which right observations may be dropped, kept below the history the
     * interpolator still needs.
     */
    private Map<K, Long> rightCutoffs;

    // should we include the same tick in the joined data or not?
    private boolean skipEqualTicks;

    // constructor
    public RightInterpolatedJoin(StreamMultiTimeSeries<K, LEFT> leftStream, StreamMultiTimeSeries<K, RIGHT> rightStream,
            BinaryMapFunction<LEFT, RIGHT, OUT> combiner,
            Interpolator<RIGHT> rightInterpolator,
            boolean skipEqualTicks,
            TRS trs) {
        super(leftStream, rightStream, trs);
        this.combiner = combiner;
        this.rightInterpolator = rightInterpolator;
        this.leftCutoffs = new HashMap<>();
        this.rightCutoffs = new HashMap<>();
        // When true, ticks present on both sides produce no output but still advance both cutoffs.
        this.skipEqualTicks = skipEqualTicks;
    }

    @Override
    protected final Optional<ObservationCollection<OUT>> combine(K key, ObservationCollection<LEFT> leftCollection, ObservationCollection<RIGHT> rightCollection) {

        // If either side is empty for this key, nothing is emitted and the cutoffs are left
        // unchanged.
        if (!leftCollection.isEmpty() && !rightCollection.isEmpty()) {

            TSBuilder builder = Observations.newBuilder();
            try {
                Iterator<Observation<RIGHT>> rightIter = rightCollection.iterator();
    
                // Starts null so the first left observation always advances the right iterator.
                Observation<RIGHT> rightObs = null;
    
                // The left is walked in order and the right iterator only moves forward, so each
                // right observation is visited at most once per call.
                for (Observation<LEFT> leftObs : leftCollection) {
    
                    // have we checked for this observation before?
                    boolean checked = rightObs != null && rightObs.getTimeTick() >= leftObs.getTimeTick();
    
                    // have we exhausted the rightIter?
                    if (!rightIter.hasNext() && !checked) {
                        // The right has nothing left to check, so this and later left observations
                        // wait for a later call, and the cutoffs stay as they are.
                        break;
                    }
    
                    // move rightIter to a position that meets leftObs
                    while (!checked) {
                        // advance iterator
                        rightObs = rightIter.next();
    
                        // is the next guaranteed to not have a solution?
                        checked = !rightIter.hasNext() || rightObs.getTimeTick() >= leftObs.getTimeTick();
                    }
    
                    // The loop leaves rightObs at the first right observation at or after the left
                    // tick, or at the last one if none is. E.g. right 2,5,9 and left 6 give 9;
                    // right 2,5 and left 6 give 5, which takes this branch.
                    if (rightObs.getTimeTick() < leftObs.getTimeTick()) {
                        // leftObs has no match in this key
                        // so we can remove
                        leftCutoffs.put(key, leftObs.getTimeTick() - 1);
    
                        // update right cutoff
                        if (rightInterpolator.getHistorySize() == 0) {
                            // The right cutoff rule is shared by all three branches. With no
                            // history needed, drop up to the left tick. If the right starts at or
                            // after it, drop only below it. Otherwise drop below the first tick of
                            // the history window takeBefore returns.
                            rightCutoffs.put(key, leftObs.getTimeTick());
                        } else if (rightCollection.first().getTimeTick() >= leftObs.getTimeTick()) {
                            rightCutoffs.put(key, leftObs.getTimeTick() - 1);
                        } else {
                            rightCutoffs.put(key, TimeSeriesUtils.takeBefore(rightInterpolator.getHistorySize(), leftObs.getTimeTick(), rightCollection).first().getTimeTick() - 1);
                        }
    
                    } else if (leftObs.getTimeTick() == rightObs.getTimeTick()) {
                        // found match
                        if (!skipEqualTicks) {
                            // The output is placed at the shared tick.
                            builder.add(leftObs.getTimeTick(), combiner.evaluate(leftObs.getValue(), rightObs.getValue()));
                        }
    
                        // we can remove everything or up to history up to the point of the match
                        leftCutoffs.put(key, leftObs.getTimeTick());
                        // update right cutoff
                        if (rightInterpolator.getHistorySize() == 0) {
                            rightCutoffs.put(key, leftObs.getTimeTick());
                        } else if (rightCollection.first().getTimeTick() >= leftObs.getTimeTick()) {
                            rightCutoffs.put(key, leftObs.getTimeTick() - 1);
                        } else {
                            rightCutoffs.put(key, TimeSeriesUtils.takeBefore(rightInterpolator.getHistorySize(), leftObs.getTimeTick(), rightCollection).first().getTimeTick() - 1);
                        }
    
                    } else {
    
                        // interpolate from the right
                        ObservationCollection<RIGHT> future = rightCollection.tailSet(leftObs.getTimeTick(), false);
    
                        // stop here if you cannot interpolate
                        if (future.size() < rightInterpolator.getFutureSize()) {
                            // Too few right observations after this tick: left data is released
                            // only up to the tick before, and this and later left observations
                            // wait for a later round.
                            leftCutoffs.put(key, leftObs.getTimeTick() - 1);
                            break;
                        }
    
                        // interpolate and add to builder
                        RIGHT rightValue = rightInterpolator.interpolate(
                                TimeSeriesUtils.takeBefore(rightInterpolator.getHistorySize(), leftObs.getTimeTick(), rightCollection),
                                TimeSeriesUtils.takeAfter(rightInterpolator.getFutureSize(), leftObs.getTimeTick(), rightCollection),
                                leftObs.getTimeTick());
    
                        // The output tick is the left tick, and the right value comes from right
                        // history before it and right future after it.
                        builder.add(leftObs.getTimeTick(), combiner.evaluate(leftObs.getValue(), rightValue));
    
                        // update cutoffs
                        leftCutoffs.put(key, leftObs.getTimeTick());
                        if (rightInterpolator.getHistorySize() == 0) {
                            rightCutoffs.put(key, leftObs.getTimeTick());
                        } else if (rightCollection.first().getTimeTick() >= leftObs.getTimeTick()) {
                            rightCutoffs.put(key, leftObs.getTimeTick() - 1);
                        } else {
                            rightCutoffs.put(key, TimeSeriesUtils.takeBefore(rightInterpolator.getHistorySize(), leftObs.getTimeTick(), rightCollection).first().getTimeTick() - 1);
                        }
                    }
    
                }
            } catch (TSRuntimeException e) {
                // stop joining and keep what was built so far
            }

            // Output built before a break or a TSRuntimeException is still returned; an empty
            // builder means nothing for this key.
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
        // Each source is trimmed by its own cutoff map; keys that never got a cutoff are absent
        // from it.
        leftSource.removeObservationsUpTo(leftCutoffs);
        rightSource.removeObservationsUpTo(rightCutoffs);
    }

}
