package com.ibm.research.time_series.forecasting.algorithms;

import com.ibm.research.time_series.forecasting.algorithms.internal.Confidence;
import com.ibm.research.time_series.forecasting.algorithms.metrics.IForecastMetric;
import com.ibm.research.time_series.forecasting.algorithms.metrics.MultiHorizonForecastMetric;
import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;
import com.ibm.research.time_series.forecasting.errors.OnlineMSE;
import com.ibm.research.time_series.forecasting.util.IRegularSeasonSelector;

import java.util.Arrays;

/**
 * Base of regular algorithms that track the error of their own forecasts. Each value given to
 * {@link #updateModel(double...)} first scores the forecasts made for it (1 to the error horizon
 * length steps ahead), then goes to {@link #updateModelAfterComputingResidual(double)}. The
 * tracked mean squared errors give {@link #errorAhead(int)} and {@link #boundsAhead(int, double)}.
 */
public abstract class AbstractRegularErrorTrackingAlgorithm extends AbstractForecastingAlgorithm
		implements IRegularOnlineAlgorithm {
	private static final long serialVersionUID = -3268123985102553211L;

	private int errorHorizonLength;
	private final boolean useFullErrorHistory;

	/**
	 * Scores the forecasts; null when metrics are disabled.
	 */
	protected IForecastMetric forecastMetric;

	/**
	 * @param errorHorizonLength the number of steps ahead whose errors are tracked; values below 1
	 *        track the one-step error
	 * @param useFullErrorHistory true to score every forecast as it comes due, false to score only
	 *        the recent ones when an error is asked for
	 */
	public AbstractRegularErrorTrackingAlgorithm(int errorHorizonLength, boolean useFullErrorHistory) {
		this.errorHorizonLength = errorHorizonLength;
		this.useFullErrorHistory = useFullErrorHistory;
		this.forecastMetric = createMetric();
	}

	public AbstractRegularErrorTrackingAlgorithm(AbstractRegularErrorTrackingAlgorithmBuilder<?, ?> builder) {
		this(builder.getErrorHorizonLength(), builder.isUseFullErrorHistory());
	}

	private IForecastMetric createMetric() {
		return new MultiHorizonForecastMetric(Math.max(1, errorHorizonLength), useFullErrorHistory, false);
	}

	/**
	 * Update the model with a value whose forecast error has already been recorded.
	 */
	protected abstract void updateModelAfterComputingResidual(double value);

	@Override
	public void updateModel(double... values) {
		for (double value : values) {
			if (forecastMetric != null)
				forecastMetric.update(value, this);
			updateModelAfterComputingResidual(value);
		}
	}

	/**
	 * @return the mean squared error of the forecasts this many steps ahead, or NaN if unknown
	 */
	@Override
	public double errorAhead(int steps) {
		if (forecastMetric == null || steps <= 0)
			return Double.NaN;
		return forecastMetric.getErrorMetric(steps);
	}

	/**
	 * @return the prediction interval of a normal distribution around the forecast with the
	 *         variance of {@link #errorAhead(int)}; unbounded if not initialized or unknown
	 */
	@Override
	public double[] boundsAhead(int steps, double percentile) {
		if (steps <= 0)
			throw new IllegalArgumentException("steps ahead must be 1 or more");
		if (!isInitialized())
			return new double[] { Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY };
		return Confidence.predictionInterval(forecastAhead(steps), errorAhead(steps), percentile);
	}

	/**
	 * Makes errors available up to the given number of steps ahead. The error history starts anew
	 * when the horizon grows.
	 * 
	 * @return true if the horizon was changed
	 */
	@Override
	public boolean setMinimumErrorHorizonLength(int maxLength) {
		if (maxLength <= errorHorizonLength)
			return false;
		errorHorizonLength = maxLength;
		if (forecastMetric != null)
			forecastMetric = createMetric();
		return true;
	}

	public int getErrorHorizonLength() {
		return errorHorizonLength;
	}

	/**
	 * Stops the tracking of forecast errors, e.g. for a temporary copy of a model.
	 */
	public void disableForecastMetrics() {
		forecastMetric = null;
	}

	/**
	 * @return a copy of the mean squared error of the forecasts this many steps ahead, or null if
	 *         it is not tracked
	 */
	public OnlineMSE getHistoricalMSE(int steps) {
		if (forecastMetric == null || steps <= 0)
			return null;
		IOnlineErrorEstimator error = forecastMetric.getOnlineError(steps);
		return (error instanceof OnlineMSE) ? (OnlineMSE) error : null;
	}

	/**
	 * @return the number of samples needed to train on the given number of seasons, and at least
	 *         what the season selector needs to find a season of that length
	 */
	public static int getMinimumRequiredTrainingSamples(int samplesPerSeason, int seasons,
			IRegularSeasonSelector seasonSelector) {
		int required = samplesPerSeason * seasons;
		if (seasonSelector != null)
			required = Math.max(required, seasonSelector.getRequiredSamples(samplesPerSeason));
		return required;
	}

	/**
	 * Drops the oldest samples that do not make a whole season, so the data ends with whole
	 * seasons. Data with fewer than minSeasons whole seasons is returned as is.
	 */
	public double[] trimPartialSeason(double[] data, int samplesPerSeason, int minSeasons) {
		if (samplesPerSeason <= 1)
			return data;
		int seasons = data.length / samplesPerSeason;
		if (seasons < Math.max(1, minSeasons) || seasons * samplesPerSeason == data.length)
			return data;
		return Arrays.copyOfRange(data, data.length - seasons * samplesPerSeason, data.length);
	}

	@Override
	public void resetModel() {
		if (forecastMetric != null)
			forecastMetric.reset();
	}

	@Override
	protected AbstractRegularErrorTrackingAlgorithm clone() {
		try {
			AbstractRegularErrorTrackingAlgorithm clone = (AbstractRegularErrorTrackingAlgorithm) super.clone();
			if (forecastMetric != null)
				clone.forecastMetric = forecastMetric.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
