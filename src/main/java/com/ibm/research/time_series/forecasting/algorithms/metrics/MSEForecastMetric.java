/*
 * Tracks the mean squared error of one-step-ahead forecasts. Each update compares the observed
 * value with the model's one-step forecast and feeds the pair into a single OnlineMSE. Requests
 * for horizons beyond one yield NaN or null. Clone, equals and hashCode all work through that
 * accumulator.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.errors.OnlineMSE;

public class MSEForecastMetric extends AbstractForecastMetric implements IForecastMetric {
	private static final long serialVersionUID = 2642411336554413788L;
	
	protected OnlineMSE mseStats = new OnlineMSE();

	public static final int HORIZON_LENGTH = 1;
	
	@Override
	public MSEForecastMetric clone() {
		MSEForecastMetric metric = (MSEForecastMetric) super.clone();
		// Replaces the reference shared by super.clone so the copy and the original keep separate
		// error state.
		metric.mseStats = mseStats.clone();
		return metric;
	}
	

	@Override
	public void update(double x_t, IRegularOnlineAlgorithm prediction) {
		// Skips the sample until the model is initialized, so its early forecasts never enter the
		// error.
		if (!prediction.isInitialized()) {
			return;
		}
		
		double forecastAhead = prediction.forecastAhead(HORIZON_LENGTH);
		mseStats.update(x_t, forecastAhead);
	}

	@Override
	public double getErrorMetric(int steps) {
		// Only horizon 1 is tracked; a steps value of 2 or more returns NaN, while 0 or a negative
		// value still returns the one-step error.
		if (steps > HORIZON_LENGTH) {
			return Double.NaN;
		}
		return mseStats.getErrorEstimate();
	}

	@Override
	public void reset() {
		mseStats.reset();
	}
	


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mseStats == null) ? 0 : mseStats.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MSEForecastMetric other = (MSEForecastMetric) obj;
		if (mseStats == null) {
			if (other.mseStats != null)
				return false;
		} else if (!mseStats.equals(other.mseStats))
			return false;
		return true;
	}

	@Override
	public OnlineMSE getOnlineError(int steps) {
		if (steps > HORIZON_LENGTH) {
			return null;
		}
		// Returns a clone rather than the live accumulator, so callers do not hold this metric's
		// running statistics.
		return mseStats.clone();
	}

}
