/*
 * Emits, for each observation, the value produced by a DeltaTransform, but only when the
 * observation comes exactly one aggregation interval after the previous one and the delta keeps
 * the sign of the previous delta; otherwise it emits -1.0e9 at the same tick. The last tick, value
 * and delta are updated on every call whatever the output, so calls must follow time order and one
 * instance serves one series. Serialization goes through a proxy that keeps only the interval and
 * the delta transform. A restored instance therefore starts with fresh running state, and equality
 * and hashing also ignore that state.
 */
package com.ibm.research.time_series.ml.analytics.transform.peg;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.delta.DeltaTransform;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A transform that returns the delta of each observation, or -1e9 where the data is not
 * contiguous or the delta changes its sign.
 */
public final class PegTransform extends PointwiseTransform<Observation<Double>, Observation<Double>> {

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = -8622650169197980347L;

    /**
     * The aggregation interval used for this transform.
     */
    final long aggregationInterval;

    /**
     * The delta transform used.
     */
    final DeltaTransform delta;

    /**
     * The last time tick processed.
     */
    private long lastProcessedTimestamp = 0L;

    /**
     * The last value processed.
     */
    private double lastProcessedValue;

    /**
     * The last delta that was processed.
     */
    private double lastDelta;

    /**
     * A constructor.
     *
     * @param aggregationInterval the aggregation interval (i.e. the time interval between 2 data points)
     */
    public PegTransform(long aggregationInterval) {
        // Passing null makes the two-argument constructor create a new DeltaTransform.
        this(aggregationInterval, null);
    }

    /**
     * A constructor.
     *
     * @param aggregationInterval the aggregation interval (i.e. the time interval between 2 data points)
     * @param deltaTransform the delta transform to use; null means a new delta transform
     */
    public PegTransform(long aggregationInterval, DeltaTransform deltaTransform) {
        // Zero and negative intervals are rejected, because contiguity is tested as last tick plus
        // interval.
        if (aggregationInterval <= 0) {
            throw new IllegalArgumentException(String.format("Expected the aggregation interval to be positive, but got %d", aggregationInterval));
        }

        this.aggregationInterval = aggregationInterval;

        // A supplied delta transform is used as is, not copied.
        this.delta = deltaTransform == null ? new DeltaTransform() : deltaTransform;
    }

    @Override
    public final Observation<Double> transform(Observation<Double> currentObservation) {
        long currentTimestamp = currentObservation.getTimeTick();
        // The delta transform sees every observation, including those after a gap, so its own
        // input stays the full sequence.
        Observation<Double> currentDeltaObservation = delta.transform(currentObservation);
        double currentDelta = currentDeltaObservation.getValue();

        Observation<Double> resultPoint;

        // With an interval of 60 and a last tick of 120, only tick 180 counts as contiguous; 240
        // and 150 do not. The last tick starts at 0, so the first call is contiguous only when its
        // tick equals the interval.
        boolean hasDataForContinuousInterval = currentTimestamp == (this.lastProcessedTimestamp + this.aggregationInterval);
        if (hasDataForContinuousInterval) {
            double lastDelta = this.lastDelta;
            double currentDeltaPoint = currentDelta;
            // A missing delta on either side never counts as a sign change. A last delta of 3
            // followed by -2 gives -1.0e9, while 3 followed by 5 emits 5.
            boolean isChangeInDeltaDifferenceBeyondToleranceLimit =
                    ((UtilsMath.isMissingValue(lastDelta) || UtilsMath.isMissingValue(currentDeltaPoint))
                        ? false
                        : ((UtilsMath.isPositive(lastDelta) && UtilsMath.isNegative(currentDeltaPoint))
                            || (UtilsMath.isNegative(lastDelta) && UtilsMath.isPositive(currentDeltaPoint))));
            boolean shouldTransformToConstantSignal = hasDataForContinuousInterval && isChangeInDeltaDifferenceBeyondToleranceLimit;

            if (shouldTransformToConstantSignal) {
                resultPoint = new Observation<>(currentTimestamp, -1.0e9);
                // The state is updated even when -1.0e9 is emitted, so the next call compares
                // against this observation.
                this.lastProcessedTimestamp = currentTimestamp;
                this.lastProcessedValue = currentObservation.getValue();
                this.lastDelta = currentDelta;
                return resultPoint;
            } else {
                resultPoint = currentDeltaObservation;
                this.lastProcessedTimestamp = currentTimestamp;
                this.lastProcessedValue = currentObservation.getValue();
                this.lastDelta = currentDelta;
                return resultPoint;
            }
        } else {
            resultPoint = new Observation<>(currentTimestamp, -1.0e9);
            // After a gap, this observation becomes the new reference, so the next call can be
            // contiguous again.
            this.lastProcessedTimestamp = currentTimestamp;
            this.lastProcessedValue = currentObservation.getValue();
            this.lastDelta = currentDelta;
            return resultPoint;
        }
    }

    /**
     * Get the last value that was processed.
     * 
     * @return the value
     */
    public final double getLastProcessedValue() {
        // Returns the raw input value, not its delta; it is 0.0 before the first call.
        return this.lastProcessedValue;
    }

    @Override
    public final String toString() {
    	return String.format("%s[aggregationInterval=%d]", PegTransform.class.getSimpleName(), aggregationInterval);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof PegTransform)) {
            return false;
        }

        PegTransform rhs = (PegTransform) other;

        EqualsBuilder eb = new EqualsBuilder();

        // Only the configuration is compared, so two instances at different points in a series are
        // equal.
        eb.append(this.aggregationInterval, rhs.aggregationInterval);
        eb.append(this.delta, rhs.delta);

        return eb.build();
     }

    @Override
    public final int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder(17, 31);

        hcb.append(this.aggregationInterval);
        hcb.append(this.delta);

        return hcb.build();
     }

    @Override
    public final PointwiseTransform<Observation<Double>, Observation<Double>> clone() {
        // The copy gets a new DeltaTransform and reset running state rather than sharing this
        // instance's delta.
        return new PegTransform(this.aggregationInterval);
    }

    private Object writeReplace() {
        // Serialization writes the proxy in place of this object, so the running state is never
        // written.
        return new SerializationProxy(this);
    }

    private void readObject(ObjectInputStream stream) throws InvalidObjectException {
    	// Rejects streams that try to restore this class directly, which forces every restore
    	// through the proxy.
    	throw new InvalidObjectException("Use of a proxy is required");
    }

    /**
     * The serialized form of the peg transform.
     */
    static final class SerializationProxy implements Serializable {

        private static final long serialVersionUID = 6349683582968929410L;

        private final long aggregationInterval;
        private final DeltaTransform delta;

        SerializationProxy(PegTransform transform) {
            this.aggregationInterval = transform.aggregationInterval;
            this.delta = transform.delta;
        }

        private Object readResolve() {
            // Rebuilding through the public constructor reruns the interval check and starts with
            // reset state, while reusing the deserialized delta transform.
            return new PegTransform(this.aggregationInterval, this.delta);
        }

    }
    
}
