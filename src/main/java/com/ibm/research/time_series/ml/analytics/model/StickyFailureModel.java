package com.ibm.research.time_series.ml.analytics.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData$EvaluatedKPIDataBuilder;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Model that wraps a delegate Model but "sticks" alarms for a specified number of records.
 *
 * When an ID that was alarmed by the delegate stops being alarmed because its data is missing,
 * it keeps being reported as anomalous for up to the configured duration, or until its data
 * becomes available again or the delegate alarms it once more.
 *
 * @param <I> the input type.
 */
public class StickyFailureModel<I> implements Model<I> {
    private static final long serialVersionUID = -1634701379001185216L;

    @JsonProperty("model")
    private final Model<I> delegate;

    private Set<I> lastModelAlarms = new HashSet<>();
    
    /**
     * Maps input IDs to an AtomicInteger counting how many evaluations the ID has been sticky.
     * Once the counter reaches the duration, the ID drops off the sticky list. Once the ID
     * shows up in the alarm results from the delegate or has valid data again, it is
     * removed from the stickyAlarms.
     */
    private final Map<I, AtomicInteger> stickyAlarms = new HashMap<>();
    private final int duration;
    
    /**
     * The set of inputs that have low data availability.
     * These inputs will not be added to the failure classifications because missing data is expected.
     */
    private final Set<I> lowAvailabilityIDs = new HashSet<>();

    /**
     * Creates a sticky failure model around the given delegate.
     *
     * @param delegate the delegate Model to sticky-ize
     * @param duration the number of evaluations an alarm is kept sticky
     * @param dataAvailabilityThreshold inputs with a data availability below this value are not reported as sticky alarms
     */
    public StickyFailureModel(final Model<I> delegate, final int duration, final Double dataAvailabilityThreshold) {
        this.delegate = delegate;
        this.duration = duration;
        
        final Map<I, Double> dataAvailability = delegate.getDataAvailability();
        if(dataAvailability != null && !dataAvailability.isEmpty()) {
            for(I id : dataAvailability.keySet()) {
                if(Double.compare(dataAvailability.get(id), dataAvailabilityThreshold) < 0) {
                    this.lowAvailabilityIDs.add(id);
                }
            }
        }
    }
    
    public StickyFailureModel(final Model<I> delegate, final int duration) {
        this(delegate, duration, 0d);
    }

    public Model<I> getDelegate() {
        return delegate;
    }

    @Override
    public Set<I> getInputs() {
        return delegate.getInputs();
    }

    /**
     * Evaluate the delegate model, then use the observations to see which IDs have valid data and
     * report the sticky alarms in addition to the delegate's results.
     *
     * @param observationMap the observations to evaluate
     * @return the delegate's evaluations followed by the sticky alarms
     */
    @Override
    public Collection<EvaluatedKPIData<I>> evaluate(final Map<I, Observation<Double>> observationMap) {
        // An empty map throws NoSuchElementException here. The time tick is taken from whichever
        // entry the map iterates first, and that tick is stamped on every sticky alarm of this
        // round.
        final long timeTick = observationMap.get(observationMap.keySet().iterator().next()).getTimeTick();
        final Collection<EvaluatedKPIData<I>> delegateResults = delegate.evaluate(observationMap);

        // With a non-positive duration no state is kept, so lastModelAlarms stays empty and
        // nothing ever becomes sticky.
        if (duration <= 0) {
            return delegateResults;
        }

        // Collect the IDs whose observation is not missing
        final Set<I> nanObservations = new HashSet<>();
        for (final Map.Entry<I, Observation<Double>> e : observationMap.entrySet()) {
            // Despite its name, nanObservations holds the IDs that do have data. An ID absent from
            // observationMap is treated the same as one whose value is missing.
            if (!UtilsMath.isMissingValue(e.getValue().getValue())) {
                nanObservations.add(e.getKey());
            }
        }

        // First update everything, then collect sticky alarms
        updateStickyAlarms(nanObservations, getAnomalousIds(delegateResults));
        // The update must run before collecting. It drops IDs that are alarmed again or have data
        // again, expires old entries and adds new ones, so this round reports the current sticky
        // set.
        final Collection<EvaluatedKPIData<I>> stickyAlarms = collectStickyAlarms(timeTick);

        // Delegate results come first, then sticky alarms. An ID never appears as both a delegate
        // alarm and a sticky alarm, because delegate-alarmed IDs were just removed from
        // stickyAlarms.
        final List<EvaluatedKPIData<I>> result = new ArrayList<>(delegateResults.size() + stickyAlarms.size());
        result.addAll(delegateResults);
        result.addAll(stickyAlarms);

        return result;
    }

    private Collection<EvaluatedKPIData<I>> collectStickyAlarms(final long timeTick) {
        final Collection<EvaluatedKPIData<I>> result = new ArrayList<>();
        for (final I eachAlarming : this.stickyAlarms.keySet()) {
            // Filter out keys that have low data availability.
            if(!this.lowAvailabilityIDs.contains(eachAlarming)) {
                // Each sticky alarm is reported under the delegate's name, as anomalous, with a
                // NaN value at this round's tick.
                final EvaluatedKPIData d = new EvaluatedKPIData$EvaluatedKPIDataBuilder<I>(
                        eachAlarming,
                        // Add NaN data because this KPI is effectively missing data at this timestamp
                        new Observation<Double>(timeTick, Double.NaN),
                        getName(),
                        true /* anomalous */,
                        1.0
                ).build();
                result.add(d);
            }

            // Update the counter in any case; if we are not adding the ID to the failure classifications,
            // it shouldn't stay in the failure map forever.
            this.stickyAlarms.get(eachAlarming).incrementAndGet();
        }

        return result;
    }

    /**
     * Worked example with duration 2. In round 1 the delegate alarms X. In round 2 X has no data
     * and no alarm, so it becomes sticky with counter 0, is reported, and the counter goes to 1.
     * In round 3 it is reported again and the counter goes to 2. In round 4 it is expired. X is
     * reported in exactly duration rounds.
     */
    private void updateStickyAlarms(final Set<I> nanObservations, final Set<I> lastAlarms) {
        // Remove any ID the delegate alarms this round
        this.stickyAlarms.keySet().removeAll(lastAlarms);

        // Remove any "non-NaN" ID we just got this round
        this.stickyAlarms.keySet().removeAll(nanObservations);

        // NaN ids that were alarmed last round, but are NOT alarmed (so should become sticky)
        final HashSet<I> becomeSticky = new HashSet<>(this.lastModelAlarms);
        // Only IDs that were alarmed in the previous round and now have neither data nor an alarm
        // become sticky.
        becomeSticky.removeAll(nanObservations);
        becomeSticky.removeAll(lastAlarms);

        // ids that have been persisting for at least duration
        for (final Iterator<Map.Entry<I, AtomicInteger>> iter = this.stickyAlarms.entrySet().iterator(); iter.hasNext();) {
            final Map.Entry<I, AtomicInteger> each = iter.next();
            // Expiry runs before new IDs are inserted, so a fresh entry with counter 0 is never
            // dropped in the round it is added.
            if (each.getValue().get() >= this.duration) {
                iter.remove();
            }
        }

        // Now update our list of sticky alarms.
        for (final I becoming : becomeSticky) {
            // put resets the counter to 0 if the ID is already present.
            this.stickyAlarms.put(becoming, new AtomicInteger(0));
        }

        // the "new last alarms"
        this.lastModelAlarms = lastAlarms;
    }

    private static Set getAnomalousIds(final Collection<? extends EvaluatedKPIData<?>> eval) {
        final Set result = new HashSet<>();
        for (final EvaluatedKPIData<?> e : eval) {
            if (e.isAnomalous()) {
                result.add(e.getId());
            }
        }
        return result;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public TimeRange getTrainingWindow() {
        return delegate.getTrainingWindow();
    }

    @Override
    public String toString() {
        return ReadableModelConverter.convert(this);
    }

    @Override
    public void setPruned() {
        // Nothing (not supported)
    }

    @Override
    public boolean isPruned() {
        return false;
    }

    @Override
    public int getHistoryLength() {
        return delegate.getHistoryLength();
    }

    @Override
    public Map<I, Double> getDataAvailability() {
        // Unlike the constructor, this does not accept a null map from the delegate.
        // Collections.unmodifiableMap throws NullPointerException on null.
        return Collections.unmodifiableMap(delegate.getDataAvailability());
    }

    @Override
    public void setDataAvailability(final Map<I, Double> dataAvailability) {
        // This method should not be called! The delegate holds the original data
        throw new UnsupportedOperationException("Setting data availability map directly in a StickyFailureModel is not supported");
    }
    
    @Override
    public SerProxy getSerializationProxy() {
        // No serialization proxy for this model
        return null;
    }
}
