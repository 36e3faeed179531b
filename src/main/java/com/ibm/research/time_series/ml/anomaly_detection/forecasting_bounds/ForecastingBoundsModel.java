/*
 * Scores one KPI's observations against the prediction band of a trained forecasting model and
 * reports each point as anomalous or not. The trainer builds it from an id, a training window, a
 * forecasting model and a confidence, then attaches the data availability map. Serialization goes
 * through ForecastingBoundsModel$SerializationProxy, which rebuilds the model the same way.
 * evaluate gets its verdict from a BoundedAnomalyDetector and its band from the forecasting model
 * at the same tick, and returns at most one result. Once the forecasting model rejects a tick, the
 * model is pruned and every later evaluation returns an empty list.
 */
package com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.anomaly.pointwise.BoundedAnomalyDetector;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData$EvaluatedKPIDataBuilder;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.anomaly_detection.AlarmUtil$KnownAlgorithms;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Per KPI Model
 * 
 * @param <Identifier>
 *            type of the KPI id
 */
public final class ForecastingBoundsModel<Identifier> implements Model<Identifier> {
	/**
	 * Tags every evaluation result, is returned by getName, and seeds the builder's system
	 * parameters.
	 */
	public static final String MODEL_NAME = AlarmUtil$KnownAlgorithms.FORECASTING_BOUNDS.getUniqueNameSpace();
	@SuppressWarnings("hiding")
	private static final Logger logger = LogManager.getLogger(ForecastingBoundsModel.class);

	/**
	 * serial version id
	 */
	private static final long serialVersionUID = -3715576471711392323L;

	@JsonProperty("id")
	@SuppressWarnings("hiding")
	final Identifier id;

	final TimeRange trainingWindow;
	final ForecastingModel forecastingModel;
	final double confidence;

	/**
	 * if pruned eval() produces no result
	 */
	boolean isPruned = false;

	/**
	 * Record the % data available in the training set, per KPI
	 */
	Map<Identifier, Double> dataAvailability = new HashMap<>(1);

	/**
	 * Only the id and the training window are checked for null; the forecasting model is stored as
	 * given.
	 */
	public ForecastingBoundsModel(Identifier id, TimeRange trainingWindow, ForecastingModel forecastingModel, double confidence) {
		if (id == null) {
			throw new NullPointerException("The model id cannot be null");
		}

		if (trainingWindow == null) {
			throw new NullPointerException("The training window cannot be null");
		}

		this.id = id;
		this.trainingWindow = trainingWindow;
		this.forecastingModel = forecastingModel;
		this.confidence = confidence;
	}

	@Override
	public Set<Identifier> getInputs() {
		// Always exactly one input, the model's own id, in a read-only set.
		HashSet<Identifier> reportedInputs = new HashSet<Identifier>(1);
		reportedInputs.add(this.id);
		return Collections.unmodifiableSet(reportedInputs);
	}

	@Override
	public Collection<EvaluatedKPIData<Identifier>> evaluate(Map<Identifier, Observation<Double>> observations) {
		if (observations == null) {
			throw new NullPointerException("Cannot evaluate when data is null");
		}

		if (isPruned()) {
			return Collections.emptyList();
		}

		if (!observations.containsKey(this.id) || UtilsMath.isMissingValue(observations.get(this.id).getValue())) {
			return Collections.emptyList();
		}

		Observation<Double> obs = observations.get(this.id);

		Double realValue = obs.getValue();

		// A new detector is built on every call, so no detector state carries over between
		// evaluations.
		BoundedAnomalyDetector detector = new BoundedAnomalyDetector(forecastingModel, confidence, false);
		boolean isAnomaly = false;
		try {
			isAnomaly = detector.isAnomaly(obs.getTimeTick(), obs.getValue());
		} catch (IllegalArgumentException e) {
			logger.warn("Asked to evaluate: " + obs.getTimeTick() + ", but I was last updated: " + forecastingModel.getLastTimeUpdated());
			setPruned();
			return Collections.emptyList();
		} catch (PMException e) {
			logger.error("Forecasting model failed to evaluate: " + this.id + ":" + obs.getTimeTick(), e);
			return Collections.emptyList();
		}

		// The band uses the same tick and confidence as the detector; index 0 is the lower bound
		// and index 1 the upper.
		double[] bounds = forecastingModel.boundsAt(obs.getTimeTick(), confidence);

		double lower = bounds[0];
		double upper = bounds[1];

		double expectedValue = -1e9;
		// If either bound is NaN, the point is never flagged, and lower, upper and expected value
		// all become the sentinel -1e9.
		if (Double.isNaN(lower) || Double.isNaN(upper)) {
			logger.warn("Found a NaN: " + this.id + ":" + obs.getTimeTick() + " [" + lower + "][" + upper + "]");
			isAnomaly = false;
			lower = -1e9;
			upper = -1e9;
		} else {
			// Midpoint of the band: for example, lower 2.0 and upper 8.0 give 5.0.
			expectedValue = (lower + upper) / 2;
		}

		// the anomaly confidence is always 1.0 for this model
		double anomalyConfidence = 1.0;

		List<EvaluatedKPIData<Identifier>> result = new ArrayList<>(1);

		// The same band is reported twice: as processed-value information around the real value,
		// and as baseline information around the expected value.
		result.add(new EvaluatedKPIData$EvaluatedKPIDataBuilder<Identifier>(id, obs, MODEL_NAME, isAnomaly, anomalyConfidence).setProcessedValueInformation(realValue, lower, upper).setBaselineInformation(expectedValue, lower, upper).build());

		return result;
	}

	@Override
	public String getName() {
		return MODEL_NAME;
	}

	@Override
	public TimeRange getTrainingWindow() {
		return this.trainingWindow;
	}

	@Override
	public String toString() {
		return ReadableModelConverter.convert(this);
	}

	@Override
	public void setPruned() {
		this.isPruned = true;
	}

	@Override
	public boolean isPruned() {
		return this.isPruned;
	}

	@Override
	public int getHistoryLength() {
		return 0;
	}

	private Object writeReplace() {
		return new ForecastingBoundsModel$SerializationProxy<>(this);
	}

	private void readObject(ObjectInputStream stream) throws InvalidObjectException {
		// Refuses a stream that holds this class directly, so instances come back only through the
		// proxy's readResolve.
		throw new InvalidObjectException("Use of a proxy is required");
	}

	@Override
	public Map<Identifier, Double> getDataAvailability() {
		// This is a read-only view, not a copy, so later changes to the map given to
		// setDataAvailability show through.
		return Collections.unmodifiableMap(dataAvailability);
	}

	@Override
	public void setDataAvailability(Map<Identifier, Double> dataAvailability) {
		this.dataAvailability = dataAvailability;
	}

	@Override
	public SerProxy getSerializationProxy() {
		return new ForecastingBoundsModel$SerializationProxy<>(this);
	}

	@Override
	public int hashCode() {
		// Covers confidence, data availability, forecasting model, id and training window.
		// isPruned is left out, matching equals.
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(confidence);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((dataAvailability == null) ? 0 : dataAvailability.hashCode());
		result = prime * result + ((forecastingModel == null) ? 0 : forecastingModel.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((trainingWindow == null) ? 0 : trainingWindow.hashCode());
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
		ForecastingBoundsModel<?> other = (ForecastingBoundsModel<?>) obj;
		// Comparing bit patterns makes NaN equal to NaN and makes 0.0 differ from -0.0.
		if (Double.doubleToLongBits(confidence) != Double.doubleToLongBits(other.confidence))
			return false;
		if (dataAvailability == null) {
			if (other.dataAvailability != null)
				return false;
		} else if (!dataAvailability.equals(other.dataAvailability))
			return false;
		if (forecastingModel == null) {
			if (other.forecastingModel != null)
				return false;
		} else if (!forecastingModel.equals(other.forecastingModel))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (trainingWindow == null) {
			if (other.trainingWindow != null)
				return false;
		} else if (!trainingWindow.equals(other.trainingWindow))
			return false;
		return true;
	}

}
