/*
 * Scores a model's forecasts for every step from 1 to the horizon. Each update records the model's
 * full forecast vector and the observed value, and updateErrors pairs each step's forecasts with
 * the later actuals they predicted, feeding one error estimator per step. In full-history mode the
 * estimators accumulate across all updates and are refreshed on each append. Otherwise they are
 * rebuilt from a sliding window when getErrorMetric finds the errorsNeedUpdating flag set.
 * getErrorMetric then reports either one step's error or the mean over the steps that have
 * samples.
 */
package com.ibm.research.time_series.forecasting.algorithms.metrics;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;
import com.ibm.research.time_series.forecasting.util.WindowedBuffer;

public class MultiHorizonForecastMetric extends AbstractForecastMetric implements IForecastMetric {
	private static final long serialVersionUID = 296944318738461345L;

	private final int horizonLength;
	/**
	 * Circular buffer of forecast vectors, one row per update; element i of a row is the
	 * (i+1)-step forecast made at that update.
	 */
	private WindowedArrayBuffer forecastHistory;
	private WindowedBuffer actualHistory;
	private IOnlineErrorEstimator[] errorEstimators;
	private boolean useFullHistory;
	/**
	 * Set by each append and cleared by updateErrors, so windowed estimates are recomputed only
	 * when a query follows new data.
	 */
	private boolean errorsNeedUpdating = true;
	private boolean stepsAheadIndependent = false;

	@Override
	public MultiHorizonForecastMetric clone() {
		MultiHorizonForecastMetric metric = (MultiHorizonForecastMetric) super.clone();
		// Copies both histories and each estimator so the clone's later updates leave this metric
		// untouched.
		metric.forecastHistory = forecastHistory.copy();
		metric.actualHistory = actualHistory.clone();
		metric.errorEstimators = new IOnlineErrorEstimator[errorEstimators.length]; 
		for (int i = 0; i < metric.errorEstimators.length; i++) {
			metric.errorEstimators[i] = errorEstimators[i].clone();
		}
		return metric;
	}

	public MultiHorizonForecastMetric(IErrorEstimatorFactory errorEstimatorFactory, int horizonLength, boolean useFullHistory, boolean stepsAheadIndependent) {
		if (errorEstimatorFactory == null) {
			throw new IllegalArgumentException("errorEstimatorFactory can not be null");
		}
		if (horizonLength <= 0) {
			throw new IllegalArgumentException("horizon length must be 1 or larger");
		}
		
		// Full history needs H rows, because the oldest row it reads is the step-H forecast for
		// the newest actual. The window needs 2H rows, because the step-H forecast for the oldest
		// of the last H actuals comes from row n-2H+1.
		this.forecastHistory = new WindowedArrayBuffer(useFullHistory ? horizonLength : 2 * horizonLength);
		this.actualHistory = new WindowedBuffer(horizonLength, 0.0);
		this.errorEstimators = new IOnlineErrorEstimator[horizonLength];
		this.horizonLength = horizonLength;
		this.useFullHistory = useFullHistory;
		this.stepsAheadIndependent = stepsAheadIndependent;
		
		// One estimator per step ahead; index i scores the (i+1)-step forecasts.
		for (int i = 0; i < horizonLength; i++) {
			this.errorEstimators[i] = errorEstimatorFactory.createEstimator();
		}
	}
	
	public MultiHorizonForecastMetric(int horizonLength, boolean useFullHistory, boolean stepsAheadIndependent) {
		this(new MSEErrorEstimatorFactory(), horizonLength, useFullHistory, stepsAheadIndependent);
	}

	@Override
	public void update(double x_t, IRegularOnlineAlgorithm prediction) {
		if (!prediction.isInitialized()) {
			return;
		}
		
		// Collects forecasts for steps 1 through horizonLength in order, matching the row layout
		// updateErrors reads.
		double[] forecasts = new double[horizonLength];
		for (int i = 0; i < forecasts.length; i++) {
			forecasts[i] = prediction.forecastAhead(i + 1);
		}
		updateHistory(forecasts, x_t);
	}
	
	private void updateHistory(double[] lastForecasts, double lastActual) {
		if (lastForecasts.length != horizonLength) {
			throw new IllegalArgumentException("Number of forecasts must be equal to horizon length of " + horizonLength);
		}
				
		// update storage
		this.actualHistory.append(lastActual);
		this.forecastHistory.appendRow(lastForecasts);
		this.errorsNeedUpdating = true;
		
		// Estimators here are never reset, so each append scores only the newest actual against
		// the rows that predicted it.
		if (useFullHistory) {
			// update error estimators
			updateErrors();
			
		}
	}

	@Override
	public double getErrorMetric(int stepsAhead) {
		if (stepsAhead > horizonLength) {
			return Double.NaN;
		}
		
		if (forecastHistory.numberOfAppends() == 0) {
			return Double.NaN;
		}
		
		if (this.errorsNeedUpdating) {
			updateErrors();
		}
		
		// Ignores stepsAhead beyond the range check and averages every step whose estimator has
		// samples; with samples at steps 1 and 2 of 3, it returns their two estimates summed and
		// divided by 2.
		if (stepsAheadIndependent) {
			double error = 0.0;
			int count = 0;
			for (int i = 0; i < horizonLength; i++) {
				if (this.errorEstimators[i].getSampleCount() != 0) {
					error += this.errorEstimators[i].getErrorEstimate();
					count++;
				}
			}

			if (count == 0) {
				return Double.NaN;
			}
			
			return error / (double) count;
		} else {
			// Clamps the step to the number of updates seen: with horizon 3 and only 2 updates, a
			// request for step 3 reads the step-2 estimator.
			int h = stepsAhead;
			int numForecasts = this.forecastHistory.numberOfAppends();
			if (stepsAhead > numForecasts) {
				h = numForecasts;
			}
			
			
			return this.errorEstimators[h - 1].getErrorEstimate();
		}
	}
	
	@Override
	public IOnlineErrorEstimator getOnlineError(int stepsAhead) {
		if (stepsAhead > this.errorEstimators.length) {
			return null;
		}
		
		// Returns a clone of the stored estimator without calling updateErrors, so in windowed
		// mode it reflects the last rebuild done by getErrorMetric.
		return this.errorEstimators[stepsAhead - 1].clone();
	}

	private void updateErrors() {
		errorsNeedUpdating = false;
		
		if (forecastHistory.numberOfAppends() == 0) {
			return;
		}
		
		int maxWindowSize = forecastHistory.numberOfAppends();
		int windowSize = Math.min(forecastHistory.numberOfRows(), maxWindowSize);
		int queueStartPoint = forecastHistory.numberOfAppends() - windowSize;
		int forecastIndex, firstOffset, lastOffset, forecastLength;
	
		// Windowed mode rebuilds from scratch, so earlier sums are cleared before the window is
		// rescored.
		if (!useFullHistory) {
			for (int i = 0; i < errorEstimators.length; i++) {
				errorEstimators[i].reset();
			}
		}

		// build up model error estimates
		int firstPossibleActual = Math.max(0, maxWindowSize - horizonLength);
		for (int i = 0; i < horizonLength; i++) {
			IOnlineErrorEstimator estimator = errorEstimators[i];
			// Row offset and absolute actual index advance together, so the (i+1)-step forecast
			// stored at update k meets the actual stored at update k+i. In full-history mode this
			// narrows to the single row that predicted the newest actual. For example, with
			// horizon 2 after 3 updates (0-based), offset 1 (update 2) at step 1 and offset 0
			// (update 1) at step 2 both meet actual 2.
			firstOffset = useFullHistory ? Math.min(maxWindowSize, forecastHistory.numberOfRows()) - 1 - i : 0;
			lastOffset = useFullHistory ? firstOffset : windowSize - 1;
			forecastLength = queueStartPoint + i;
			forecastIndex = useFullHistory ? forecastLength + firstOffset : forecastLength;
			for (int requestedOffest = firstOffset; requestedOffest <= lastOffset 
					&& requestedOffest >= 0 
					&& forecastIndex < maxWindowSize; forecastIndex++, requestedOffest++) {
				if (forecastIndex >= firstPossibleActual) {
					double[] forecasts = forecastHistory.getRow(requestedOffest);
					double actual = actualHistory.get(forecastIndex);
					estimator.update(forecasts[i], actual);
				}
			}
		}
	}

	@Override
	public void reset() {
		// Clears both histories and every estimator; with zero appends, getErrorMetric returns NaN
		// until the next update.
		this.actualHistory.clear();
		this.forecastHistory.clear();
		for (int i = 0; i < errorEstimators.length; i++) {
			this.errorEstimators[i].reset();
		}
	}
}
