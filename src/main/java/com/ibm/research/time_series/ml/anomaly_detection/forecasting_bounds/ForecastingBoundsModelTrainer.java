/*
 * Trains one ForecastingBoundsModel per KPI id from the latest training window of its series.
 * trainModel cuts that window and derives a period limit for a BATS algorithm from the window
 * length and sample rate. It then feeds every observation into a ForecastingModel. If the model
 * initializes, trainModel wraps it with the configured confidence and the window's data
 * availability. Any step that cannot produce a model makes train return null rather than throw.
 */
package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithm;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.data.TimeRange;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The model trainer for the model, follows the common specification
 * among models of model trainer
 */
final class ForecastingBoundsModelTrainer<T> implements UnivariateModelTrainer<T> {

	/**
	 * serial version id
	 */
	private static final long serialVersionUID = -789739093142496695L;

	private static final Logger logger = LogManager.getLogger(ForecastingBoundsModelTrainer.class);

	private final ForecastingBoundsModelTrainerParameters parameters;

	ForecastingBoundsModelTrainer(ForecastingBoundsModelTrainerParameters parameters) {
		this.parameters = parameters;
	}

	@Override
	public String getModelName() {
		return this.parameters.getModelName();
	}

	/**
	 * Works out the period limit given to BATSAlgorithm. Sample rates under five minutes always
	 * get 512. Otherwise, a period holding fewer than 512 samples returns that count. If not, one
	 * day's worth of samples is taken off the period and the test repeats, and once the period is
	 * used up the day's sample count is returned. Example at 5-minute sampling: a 7-day period has
	 * 2016 samples, so days come off until 1 day with 288 samples remains, and 288 is returned. A
	 * zero sample rate throws ArithmeticException in the first division.
	 */
	private int computeMaxPeriodCount(long period, long sampleRate) {
		for(;;) {
			int samplePerDay = (int) (TimeUnit.DAYS.toMillis(1) / sampleRate);
			int samplesInPeriod = (int) (period / sampleRate);

			if (sampleRate < TimeUnit.MINUTES.toMillis(5)) {
				return 512;
			}

			if (samplesInPeriod < 512) {
				return samplesInPeriod;
			}

			long remainingPeriod = period - (samplePerDay * sampleRate);
			if (remainingPeriod <= 0) {
				return samplePerDay;
			}

			period = remainingPeriod;
		}
	}

	private ForecastingBoundsModel<T> trainModel(T id, long sampleRate, BoundMultiTimeSeries<T, Double> data) {
		long period = this.parameters.getTrainingWindowSize();

		if (data.get(id) == null) {
			return null;
		}
		long hi = data.get(id).getUpperBound();
		// The window runs back one training-window length from the series' last tick, with both
		// ends inclusive.
		long lo = hi - period;
		BoundTimeSeries<Double> fragment = data.get(id).subSet(lo, true, hi, true);

		if (fragment == null) {
			return null;
		}

		BoundTimeSeries<Double> ts = fragment;
		if (ts == null) {
			return null;
		}
		TimeRange trainingWindow = new TimeRange(ts.getLowerBound(), ts.getUpperBound());

		Iterable<Double> cleaned = UtilsObservation.asIterableValue(ts);

		int maxPeriodCount = computeMaxPeriodCount(period, sampleRate);

		// A single zero or negative value in the window makes this false for BATS.
		boolean onlyPositive = !UtilsMath.containsZeroOrNegativeValue(cleaned);

		BATSAlgorithm algorithm = new BATSAlgorithm(maxPeriodCount, onlyPositive);

		ForecastingModel model = new ForecastingModel(algorithm);

		try {
			for (Observation<Double> obs : ts) {
				model.updateModel(TimeUnits.MilliSeconds, obs.getTimeTick(), obs.getValue());
			}
		} catch (Exception e) {
			logger.warn("Could not build model: ", e);
			return null;
		}

		// If the model has not initialized after all observations, no model is produced.
		if (!model.isInitialized()) {
			return null;
		}

		ForecastingBoundsModel<T> generated = new ForecastingBoundsModel<>(id, trainingWindow, model, parameters.getConfidence());

		// record the % of data available
		double dataAvailability = UtilsData.getDataAvailability(cleaned, period, sampleRate);
		Map<T, Double> dataAvailabilityMap = new HashMap<>(1);
		dataAvailabilityMap.put(id, dataAvailability);

		generated.setDataAvailability(dataAvailabilityMap);

		return generated;
	}

	@Override
	public Model<T> train(T id, PointwiseTransform<Observation<Double>, Observation<Double>> transform, long sampleRate, BoundMultiTimeSeries<T, Double> data) {
		return trainModel(id, sampleRate, data);
	}

}
