/*
 * Keeps a running mean of the valid observations passed to updateModel and returns it as the
 * forecast for every timestamp. Without a history length the mean comes from an unbounded sum;
 * with one, values go into a HistoriedStats window. updateModel feeds the state that forecastAt
 * reads, and resetModel clears it. sampleCount counts every observation, while validSamples counts
 * only those passing isValid.
 */
package com.ibm.research.time_series.forecasting.algorithms.average;

import com.ibm.research.time_series.forecasting.algorithms.AbstractForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.internal.HistoriedStats;

/**
 * 
 * Implementation of an online Averaging algorithm.<br>
 * <br>
 * 
 */
public class Averaging extends AbstractForecastingAlgorithm implements IOnlineAlgorithm {

	private static final long serialVersionUID = 9215583650950000695L;

	/**
	 * Null selects the unbounded-sum mode; when non-null, values go here and sum stays unused.
	 */
	HistoriedStats history;
	protected int sampleCount = 0;
	protected int validSamples = 0;
	private double sum = 0;
	
	public Averaging(int history) {
		this.history = new HistoriedStats(history);
	}
	
	public Averaging() {
		this.history = null;
	}
	
	public String getAlgorithmIdentifier() {
		String id = super.getAlgorithmIdentifier();
		if(history==null) {
			return id;
		}
		else {
			return id + ",history="+history.getLength();
		}
	}
	
	@Override
	public int getSampleCount() {
		// Zero maps to -1 so isInitialized reports false before any data. The count includes
		// invalid values, so a batch of only NaN still initializes the model.
		if(sampleCount==0) {
			return -1;
		}
		else {
			return sampleCount;
		}
	}
	
	/**
	 * Return true if 1 sample has been seen, false otherwise
	 */
	@Override
	public boolean isInitialized() {
		if(getSampleCount()>0) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void resetModel() {
		if(history!=null) {
			history.clear();
		}
		sampleCount = 0;
		validSamples = 0;
		sum = 0;
	}

	@Override
	public void updateModel(long[] timestamps, double[] observations) {
		for(int i=0;i<observations.length;i++) {
			if(isValid(observations[i])) {
				if(history==null) {
					sum += observations[i];
				}
				else {
					// The slot index is the number of valid samples stored so far, so skipped
					// invalid inputs leave no gap.
					history.setValue(validSamples, observations[i]);
				}
				validSamples++;
			}
		}
		// Timestamps are ignored; only the observation count matters.
		sampleCount+=observations.length;
	}

	@Override
	public double forecastAt(long timestamp) {
		if(this.validSamples==0) {
			return Double.NaN;
		}
		if(history==null) {
			return this.sum / this.validSamples;
		}
		else {
			double average = history.average();
			if(this.validSamples>history.getLength()) {				
				return average;
			}
			else {
				// While the window is not yet full, the average is rescaled by window length over
				// valid count. For example, length 4, 2 samples and a history average of 1.5 give
				// 1.5 * 4 / 2 = 3.
				return  average * history.getLength() / this.validSamples;
			}
		}
	}

	@Override
	public double errorAt(long timestamp) {
		// No error estimate is kept, so this is NaN for any timestamp.
		return Double.NaN;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((history == null) ? 0 : history.hashCode());
		result = prime * result + sampleCount;
		long temp;
		temp = Double.doubleToLongBits(sum);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + validSamples;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Averaging))
			return false;
		Averaging other = (Averaging) obj;
		if (history == null) {
			if (other.history != null)
				return false;
		} else if (!history.equals(other.history))
			return false;
		if (sampleCount != other.sampleCount)
			return false;
		if (Double.doubleToLongBits(sum) != Double.doubleToLongBits(other.sum))
			return false;
		if (validSamples != other.validSamples)
			return false;
		return true;
	}

	@Override
	public boolean setMinimumErrorHorizonLength(long towindow) {
		return false;
	}
	
}
