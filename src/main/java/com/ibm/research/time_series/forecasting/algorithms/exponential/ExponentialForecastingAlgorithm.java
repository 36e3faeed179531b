package com.ibm.research.time_series.forecasting.algorithms.exponential;

import com.ibm.research.time_series.forecasting.algorithms.AbstractForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;

/**
 * Fits a curve of the form k * e^(xw) by fitting a line to the log-transformed observations.
 * Input points that are 0 or negative have no finite logarithm and spoil the fit.
 * 
 */
public class ExponentialForecastingAlgorithm extends AbstractForecastingAlgorithm implements IRegularOnlineAlgorithm {

	private static final long serialVersionUID = 1726764718681235032L;
	RegularLinear linear = null;

	public ExponentialForecastingAlgorithm() {
		this(0);
	}

	public ExponentialForecastingAlgorithm(int sampleHistoryLength) {
		linear = new RegularLinear(sampleHistoryLength);
	}

	@Override
	public double forecastAhead(int steps) {
		double val = linear.forecastAhead(steps);
		return Math.exp(val);
	}

	@Override
	public void updateModel(double... observations) {
		for (int i=0; i<observations.length; i++) {
			// Math.log gives -Infinity for 0 and NaN for negative input, and either value goes
			// into the linear fit unchanged.
			double val = Math.log(observations[i]);
			
			this.linear.updateModel(val);
		}
	}

	@Override
	public int getSampleCount() {
		return this.linear.getSampleCount();
	}

	@Override
	public boolean isInitialized() {
		return this.linear.isInitialized();
	}

	@Override
	public void resetModel() {
		this.linear.resetModel();
	}

	@Override
	public double errorAhead(int horizon) {
		// The linear error is in log units, and e^err - 1 turns it into a relative spread. A log
		// error of 0.1 gives about 0.105.
		double error = Math.exp(linear.errorAhead(horizon)) - 1;
		return error;
	}

	@Override
	public double[] boundsAhead(int steps, double confidence) {
		double[] bounds = linear.boundsAhead(steps, confidence);
		// A -Infinity lower bound stays unbounded. An infinite upper bound needs no check, because
		// exp(+Infinity) is still +Infinity.
		if (!Double.isInfinite(bounds[0])) {
			bounds[0] = Math.exp(bounds[0]);
		}
		bounds[1] = Math.exp(bounds[1]);
		return bounds;
	}
	
	/**
	 * Get the estimate for <i>k</i>
	 * @return the estimate for k, or NaN if the model is not initialized
	 */
	public double getK() {
		if (!isInitialized()) {
			return Double.NaN;
		}
		
		// The intercept of the log fit is ln k, so exponentiating it gives k.
		return Math.exp(this.linear.getIntercept());
	}
	
	/**
	 * Get the estimate for <i>w</i>
	 * @return the estimate for w, or NaN if the model is not initialized
	 */
	public double getW() {
		if (!isInitialized()) {
			return Double.NaN;
		}
		
		return this.linear.getSlope();
	}

	@Override
	public boolean setMinimumErrorHorizonLength(int minErrorHorizonSize) {
		return this.linear.setMinimumErrorHorizonLength(minErrorHorizonSize);
	}

}
