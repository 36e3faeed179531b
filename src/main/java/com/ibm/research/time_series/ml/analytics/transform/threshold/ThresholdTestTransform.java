/*
 * Maps each Double observation to a Boolean that is true only when the value is not a missing
 * value, as judged by UtilsMath, and is strictly greater than a fixed threshold. The threshold is
 * the only state. The toString, hashCode, equals and clone methods all derive from it, so
 * instances with the same threshold bits are equal and interchangeable.
 */
package com.ibm.research.time_series.ml.analytics.transform.threshold;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

public final class ThresholdTestTransform extends PointwiseTransform<Observation<Double>, Boolean> {

	private static final long serialVersionUID = 8437906238175761389L;

	/**
	 * The threshold value
	 */
	private final double threshold;
	
    /**
     * Instantiates a new single threshold test transform.
     *
     * @param threshold the threshold value to test against
     */
    public ThresholdTestTransform(final double threshold) {
    	this.threshold = threshold;
    }
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.research.time_series.ml.analytics.transform.Transform#transform(java.lang.Object)
	 */
	@Override
	public final Boolean transform(final Observation<Double> observation) {
		
		// Validate the inputs
        if(observation == null) {
            throw new NullPointerException("The input cannot be null");
        }
        
		// Validate the value
		final double value;
		
		// A missing value short-circuits to false before any comparison. A value equal to the
		// threshold also fails: with threshold 2.0, a value of 2.0 gives false and 2.5 gives true.
		return !UtilsMath.isMissingValue(value = observation.getValue()) && value > this.threshold;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return String.format("%s[threshold=%f]", ThresholdTestTransform.class.getSimpleName(), this.threshold);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(threshold);
		// The hash uses the same bit pattern that equals compares, which keeps hashCode consistent
		// with equals.
		return result = prime * result + (int) (temp ^ (temp >>> 32));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ThresholdTestTransform other = (ThresholdTestTransform) obj;
		// Comparing the doubleToLongBits results rather than using == makes two NaN thresholds
		// equal, while 0.0 and -0.0 are unequal.
		if (Double.doubleToLongBits(threshold) != Double.doubleToLongBits(other.threshold)) {
			return false;
		}
		return true;
	}
	
    @Override
    public final PointwiseTransform<Observation<Double>, Boolean> clone() {
        return new ThresholdTestTransform(this.threshold);
    }
}
