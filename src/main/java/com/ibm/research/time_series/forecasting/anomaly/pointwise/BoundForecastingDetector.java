/*
 * Flags a sample as anomalous when it is NaN or lies outside the model's confidence bounds at its
 * time. It also counts anomalies returned in a row, so that once a configured run length is
 * reached, further points are reported as normal. That run counter is the only mutable state; it
 * goes back to zero only when a call returns false, and it takes part in equality and hashing.
 */
package com.ibm.research.time_series.forecasting.anomaly.pointwise;

import com.ibm.research.time_series.forecasting.models.IForecastingModel;

public class BoundForecastingDetector implements IForecastingAnomalyDetector, Cloneable {

	private static final long serialVersionUID = -906902615008859923L;
	private final double confidence;
	/**
	 * Zero or less disables the cap. With a cap of 3, the fourth point of a run skips the bounds
	 * check and returns false, which resets the counter, so the fifth point is checked again.
	 */
	private final int maxConsecutiveAnomalies;

	// point anomaly state
	private int consecutiveAnomalies = 0;

	public BoundForecastingDetector(double confidence) {
		// A cap of zero means runs of anomalies are never cut short.
		this(confidence, 0);
	}

	public BoundForecastingDetector(double confidence, int maxConsecutiveAnomalies) {
		super();
		this.confidence = confidence;
		this.maxConsecutiveAnomalies = maxConsecutiveAnomalies;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.research.time_series.forecasting.anomaly.pointwise.IForecastingAnomalyDetector#isAnomaly(com.ibm.
	 * research.time_series.forecasting.models.IForecastingModel, long, double)
	 */
	@Override
	public boolean isAnomaly(IForecastingModel model, long time, double value) {
		boolean anomaly;
		// NaN is tested before the cap, so NaN is flagged even past the cap and keeps extending
		// the run.
		if (Double.isNaN(value)) {
			anomaly = true;
		} else if (!model.isInitialized() || maxConsecutiveAnomalies > 0 && consecutiveAnomalies >= maxConsecutiveAnomalies) {
			anomaly = false;
		} else {
			final double[] bounds = model.boundsAt(time, confidence);
			// A value exactly on either bound counts as normal.
			anomaly = value < bounds[0] || value > bounds[1];
		}

		final boolean result = anomaly;

		if (anomaly) {
			consecutiveAnomalies++;
		} else {
			consecutiveAnomalies = 0;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ibm.research.time_series.forecasting.anomaly.pointwise.IForecastingAnomalyDetector#resetDetector()
	 */
	@Override
	public void resetDetector() {
	}

	@Override
	public BoundForecastingDetector clone() {
		try {
			// Object.clone copies the fields, so the copy carries the current run count.
			return (BoundForecastingDetector) super.clone();
		} catch (final CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(confidence);
		result = prime * result + (int) (temp ^ temp >>> 32);
		// The hash includes the mutable counter, so it can change after any isAnomaly call.
		result = prime * result + consecutiveAnomalies;
		result = prime * result + maxConsecutiveAnomalies;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof BoundForecastingDetector)) {
			return false;
		}
		BoundForecastingDetector other = (BoundForecastingDetector) obj;
		if (Double.doubleToLongBits(confidence) != Double.doubleToLongBits(other.confidence)) {
			return false;
		}
		if (consecutiveAnomalies != other.consecutiveAnomalies) {
			return false;
		}
		if (maxConsecutiveAnomalies != other.maxConsecutiveAnomalies) {
			return false;
		}
		return true;
	}

}
