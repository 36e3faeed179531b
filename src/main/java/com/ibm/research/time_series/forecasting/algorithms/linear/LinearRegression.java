/*
 * Adapts OnlineLeastSquaresFitter to the IOnlineAlgorithm interface. Updates turn long independent
 * values into doubles before fitting, and forecasts evaluate the fitted line at a given
 * independent value. Slope, intercept, sample count, initialization and reset all go to that one
 * fitter, and no error estimate is kept.
 */
package com.ibm.research.time_series.forecasting.algorithms.linear;

import com.ibm.research.time_series.forecasting.algorithms.AbstractForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.util.OnlineLeastSquaresFitter;

/**
 * <p>Simple linear regression of the observations on given independent values. 
 * </p>
 * <p>
 * Updating takes the independent variables together with the observations,
 * and forecasting takes only the independent variable at which to forecast.
 * </p>
 *
 */
public class LinearRegression extends AbstractForecastingAlgorithm implements IOnlineAlgorithm, ILinearRegressionAlgorithm {

	private static final long serialVersionUID = 4726931249896787660L;

	protected final OnlineLeastSquaresFitter linearFitter;

	public LinearRegression() {
		this(0);
	}

	/**
	 * sampleHistoryLength goes to the fitter unchanged; the no-argument constructor passes 0.
	 */
	public LinearRegression(int sampleHistoryLength) {
		linearFitter = new OnlineLeastSquaresFitter(sampleHistoryLength);
	}


	@Override
	public void updateModel(long[] independentVars, double[] observations) {
		// Each long is widened to double one element at a time, and values beyond 2^53 in
		// magnitude may be rounded. Only the length of independentVars drives the copy; the
		// observations go to the fitter as given.
		double[] newIndependentVar = new double[independentVars.length];
		for (int i=0; i<independentVars.length; i++) {
			long x = independentVars[i];
			newIndependentVar[i] = x;
		}
		linearFitter.updateModel(newIndependentVar, observations);		
	}


	@Override
	public double forecastAt(long independentVar) {
		// The long is widened to double before the fitter evaluates the line.
		return linearFitter.valueAt(independentVar);
	}


	@Override
	public double errorAt(long independentVar) {
		// No error model is kept, so every independent value yields NaN.
		return Double.NaN;
	}


	@Override
	public int getSampleCount() {
		return linearFitter.getSampleCount();
	}


	@Override
	public boolean isInitialized() {
		return linearFitter.isInitialized();
	}


	@Override
	public void resetModel() {
		linearFitter.resetModel();		
	}


	@Override
	public double getSlope() {
		return linearFitter.getSlope();
	}


	@Override
	public double getIntercept() {
		return linearFitter.getIntercept();
	}


	@Override
	public boolean setMinimumErrorHorizonLength(long minErrorHorizonSize) {
		// Ignores the value and returns false, since this class tracks no error horizon.
		return false;
	}
}
