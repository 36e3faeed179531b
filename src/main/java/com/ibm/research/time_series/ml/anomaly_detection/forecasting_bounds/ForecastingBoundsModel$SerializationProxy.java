package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.Map;

/**
 * Serialization proxy for instances of {@link ForecastingBoundsModel}.
 * 
 * @param <T>
 *            kpi id
 */
final class ForecastingBoundsModel$SerializationProxy<T> implements SerProxy {

	/**
	 * Serial version Id
	 */
	private static final long serialVersionUID = 324901598283401213L;

	private final T id;

	private final TimeRange trainingWindow;
	private final ForecastingModel forecastingModel;
	private final double confidence;

	/**
	 * if pruned eval() produces no result
	 */
	private final boolean isPruned;

	/**
	 * Record the % data available in the training set, per KPI
	 */
	private final Map<T, Double> dataAvailability;

	/**
	 * Constructs a serialization proxy for the specified model.
	 * 
	 * @param ser
	 *            the model to serialize
	 */
	ForecastingBoundsModel$SerializationProxy(ForecastingBoundsModel<T> ser) {
		// Captures pruned state and data availability as well, so a round trip restores them.
		this.id = ser.id;
		this.trainingWindow = ser.trainingWindow;
		this.forecastingModel = ser.forecastingModel;
		this.confidence = ser.confidence;
		this.isPruned = ser.isPruned;
		this.dataAvailability = ser.dataAvailability;
	}

	@Override
	public final Object readResolve() {
		// Going through the public constructor rejects a null id or training window read from the
		// stream.
		ForecastingBoundsModel<T> model = new ForecastingBoundsModel<>(this.id, this.trainingWindow, this.forecastingModel,this.confidence);
		// Set after construction because the constructor does not take these two values.
		model.setDataAvailability(this.dataAvailability);
		if (this.isPruned) {
			model.setPruned();
		}
		return model;
	}
}
