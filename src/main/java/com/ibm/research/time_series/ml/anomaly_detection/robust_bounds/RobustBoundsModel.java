package com.ibm.research.time_series.ml.anomaly_detection.robust_bounds;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData$EvaluatedKPIDataBuilder;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.math.percentile.CompositePercentile;
import com.ibm.research.time_series.ml.analytics.math.percentile.UtilsPercentile;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;
import com.ibm.research.time_series.ml.analytics.util.UtilsCollections;
import com.ibm.research.time_series.ml.anomaly_detection.AlarmUtil$KnownAlgorithms;
import com.ibm.research.time_series.ml.anomaly_detection.UtilsPreprocessing;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Triple;
import org.joda.time.DateTimeZone;

import unnamed.RobustBoundsModelBuilder;

/**
 * A robust bounds model scores observations of a metric against seasonal bounds.
 *
 * @param <I>
 * 		the object that should be used to identify the metric upon which a model is fit, typically a {@link String} but this may vary based on use case
 */
public final class RobustBoundsModel<I> implements Model<I> {

	/**
	 * Instances are always written through the serialization proxy, so this class's own serial
	 * form is never read.
	 */
	private static final long serialVersionUID = -1323738440363489069L;

	/**
	 * The unique name that is associated with model fit using the robust bounds algorithm.
	 */
	public static final String MODEL_NAME = AlarmUtil$KnownAlgorithms.ROBUST_BOUNDS.getUniqueNameSpace();

	/**
	 * The identifier of the metric that the model relates to.
	 */
	@JsonProperty("id")
	final I id;

	/**
	 * The transformation to apply to the primary metric data.
	 */
	@JsonProperty("preprocessing")
	final PointwiseTransform<Observation<Double>, Observation<Double>> preprocessingTransform;

	/**
	 * The model for detecting anomalies based on the seasonality
	 */
	final SeasonalDispersionModel seasonalDispersionModel;

	/**
	 * The minimum value expected
	 */
	final double historicalMin;

	/**
	 * The maximum value expected
	 */
	final double historicalMax;

	/**
	 * The factor with which we multiply the robust range to determine the bounds : used for common anomalies
	 */
	final double anomalyDetectionThreshold;

	/**
	 * The factor with which we multiply the robust range to determine the bounds : used for extreme anomalies
	 */
	final double maxAnomalyDetectionThreshold;

	/**
	 * The training window
	 */
	final TimeRange trainingWindow;

	/**
	 * A flag to indicate that model pruning was successful.
	 */
	final boolean isPruned;

	/**
	 * Not final because setDataAvailability replaces it; the map given is stored as is, not
	 * copied.
	 */
	Map<I, Double> dataAvailability = new HashMap<I, Double>(1);

	// Flag to indicate whether we should use a simple model for weekdays and robust bounds otherwise
	final Boolean simpleModelForWeekdays;

	// Percentile used by the simple model
	final CompositePercentile compositePercentile;

	/**
	 * A constructor for the model that takes its values from a builder.
	 *
	 * @param builder
	 * 		the builder holding the values of the model
	 */
	private RobustBoundsModel(final RobustBoundsModelBuilder<I> builder) {
		// Unchecked cast, since the public constructor accepts a raw builder.
		this.id = (I) RobustBoundsModelBuilder.getModelId(builder);
		this.preprocessingTransform = RobustBoundsModelBuilder.getPreprocessingChain(builder);
		this.seasonalDispersionModel = RobustBoundsModelBuilder.getDispersionModel(builder);
		this.historicalMin = RobustBoundsModelBuilder.getHistoricalMin(builder);
		this.historicalMax = RobustBoundsModelBuilder.getHistoricalMax(builder);
		this.anomalyDetectionThreshold = RobustBoundsModelBuilder.getAnomalyDetectionThreshold(builder);
		this.maxAnomalyDetectionThreshold = RobustBoundsModelBuilder.getBaseline(builder);
		this.trainingWindow = RobustBoundsModelBuilder.getTrainingWindow(builder);
		this.isPruned = RobustBoundsModelBuilder.getBoundsFlag(builder);
		this.dataAvailability = RobustBoundsModelBuilder.getPerModelScores(builder);
		this.simpleModelForWeekdays = RobustBoundsModelBuilder.getUseCompositePercentile(builder);
		this.compositePercentile = RobustBoundsModelBuilder.getCompositePercentile(builder);
	}

	@Override
	public final Set<I> getInputs() {
		return UtilsCollections.asSet(id);
	}

	@Override
	public final Collection<EvaluatedKPIData<I>> evaluate(final Map<I, Observation<Double>> data) {
		// Fails fast with a message instead of failing later on data.get.
		if (data == null) {
			throw new NullPointerException("Cannot evaluate when data is null");
		}

		final List<EvaluatedKPIData<I>> list = new ArrayList<EvaluatedKPIData<I>>(1);

		// An absent id or a missing value yields an empty list rather than a result.
		if (data.containsKey(this.id)) {
			final long eventTimestamp = data.get(this.id).getTimeTick();
			final Double dataPoint = data.get(this.id).getValue();
			// Avoid scoring anything that is a missing value
			if (!UtilsMath.isMissingValue(dataPoint)) {
				Double minDispValue;
				Double maxDispValue;
				Double minExpVal;
				Double maxExpVal;
				Double minDataRange;
				Double maxDataRange;
				// The score stays 0.0 unless an alarm check actually runs; the flag is tri-state,
				// and null keeps every timestamp on the seasonal branch.
				Double score = 0.0;
				Observation<Double> processedObservation = null;
				// retrieve the metric observation
				final Observation<Double> metricObservation = data.get(this.id);
				// Use the simple model on weekdays when the flag is true and on weekends when it is false
				if (simpleModelForWeekdays != null && simpleModelForWeekdays == UtilsDate.isWeekday(eventTimestamp, DateTimeZone.UTC)) {
					// In this case we consider only the non-preprocessed data point
					processedObservation = metricObservation; 
					// Update and get the bounds
					final Triple<Double,Double,Double> bounds = UtilsPercentile.updateAndGetBounds(compositePercentile, processedObservation.getValue(), 4);
					// No bounds yet means no result for this observation, not an alarm.
					if(bounds == null){
						// return empty list since no evaluation can be performed at this point
						return list;
					}
					final Double expValue = bounds.getMiddle();
					final Double minVal = bounds.getLeft();
					final Double maxVal = bounds.getRight();

					// This branch never raises an alarm and always passes a score of 1.0.
					list.add(new EvaluatedKPIData$EvaluatedKPIDataBuilder<I>(this.id, processedObservation, AlarmUtil$KnownAlgorithms.SIMPLE_ROBUST_BOUNDS.getUniqueNameSpace(),
							false, 1.0).setBaselineInformation(expValue, minVal, maxVal).build());
				} else { 

					minDispValue = this.seasonalDispersionModel.getRange(eventTimestamp).getLeft();
					maxDispValue = this.seasonalDispersionModel.getRange(eventTimestamp).getRight();
					final Double dispersionRange = maxDispValue - minDispValue;
					minDataRange = this.seasonalDispersionModel.getMaxRange(eventTimestamp).getLeft();
					maxDataRange = this.seasonalDispersionModel.getMaxRange(eventTimestamp).getRight();
					// Each bound takes the tighter of two limits. Example: dispersion 10..20
					// (range 10), thresholds 1.5 and 3, data range 5..30: lower = max(5-30, 10-15)
					// = -5, upper = min(30+30, 20+15) = 35.
					minExpVal = Math.max(minDataRange - (this.maxAnomalyDetectionThreshold * dispersionRange),
							minDispValue - (this.anomalyDetectionThreshold * dispersionRange));
					maxExpVal = Math.min(maxDataRange + (this.maxAnomalyDetectionThreshold * dispersionRange),
							maxDispValue + (this.anomalyDetectionThreshold * dispersionRange));

					final Double median = this.seasonalDispersionModel.getExpectedValue(eventTimestamp);
					// These bounds are relative to the preprocessed signal; adding the expected
					// value moves them back to the original scale.
					final double expectedVal = UtilsPreprocessing.getExpectedValue(this.preprocessingTransform, data.get(this.id).getTimeTick());
					double ravMin;
					double ravMax;
					double medianVal;
					if (!UtilsMath.isMissingValue(expectedVal)) {
						ravMin = expectedVal + minExpVal;
						ravMax = expectedVal + maxExpVal;
						// Clamp the median to the historical range
						medianVal = expectedVal + median;
						// Historical clamping comes first, so if the two conflict the
						// ravMin/ravMax limits win.
						if (Double.compare(medianVal, this.historicalMin) < 0) {
							medianVal = this.historicalMin;
						}
						if (Double.compare(medianVal, this.historicalMax) > 0) {
							medianVal = this.historicalMax;
						}
						// Keep the median above the lower bound
						if (Double.compare(medianVal, ravMin) < 0) {
							medianVal = ravMin;
						}
						// Keep the median below the upper bound
						if (Double.compare(medianVal, ravMax) > 0) {
							medianVal = ravMax;
						}
					} else {
						// The same sentinel fills all three baseline values whenever no expected
						// value exists.
						final double errorValue = -1E9;
						ravMin = errorValue;
						ravMax = errorValue;
						medianVal = errorValue;
					}
					// Apply the preprocessing to the observation
					processedObservation = preprocessingTransform.transform(metricObservation);
					// compute the alarm on the processed value
					final Double observationProcessedValue = processedObservation.getValue();
					boolean isAlarm = false;
					// A pruned model or a missing processed value never alarms and keeps a score
					// of 0.0.
					if (!this.isPruned && !UtilsMath.isMissingValue(observationProcessedValue)) {
						isAlarm = !UtilsMath.inRange(observationProcessedValue, minExpVal, maxExpVal);
						score = isAlarm ? 1.0 : 0.0;
					}

					list.add(new EvaluatedKPIData$EvaluatedKPIDataBuilder<I>(this.id, metricObservation, MODEL_NAME, isAlarm, score)
							.setProcessedValueInformation(observationProcessedValue, minExpVal, maxExpVal).setBaselineInformation(medianVal, ravMin, ravMax)
							.build());
				}


			}
		}
		return list;
	}

	@Override
	public final String getName() {
		return MODEL_NAME;
	}

	@Override
	public final TimeRange getTrainingWindow() {
		return this.trainingWindow;
	}

	@Override
	public final String toString() {
		return ReadableModelConverter.convert(this);
	}

	@Override
	public final void setPruned() {
		// Pruning state is fixed at build time; isPruned only reports the builder's flag.
		throw new UnsupportedOperationException("Model pruning is not supported for the robust bounds algorithm");
	}

	@Override
	public final boolean isPruned() {
		return this.isPruned;
	}

	@Override
	public final int getHistoryLength() {
		return 0;
	}

	/**
	 * Writes the object as a serialization proxy, which simplifies the process of object de/serialization.
	 *
	 * @return the serialization proxy for the object
	 */
	private Object writeReplace() {
		// The serialized form is always the proxy, which rebuilds the model through the builder.
		return new RobustBoundsModel$SerializationProxy<I>(this);
	}

	/**
	 * Ensures that a direct de/serialization is not performed by throwing an exception if accessed.
	 *
	 * @param stream
	 * 		the stream from which the object should be read
	 * @throws InvalidObjectException
	 * 		an exception to indicate that use of a proxy is required
	 */
	private void readObject(final ObjectInputStream stream) throws InvalidObjectException {
		// Rejects streams that bypass the proxy.
		throw new InvalidObjectException("Use of a proxy is required");
	}

	@Override
	public final Map<I, Double> getDataAvailability() {
		// The view is read-only, but it wraps the stored map, so changes through the original
		// reference still show.
		return Collections.unmodifiableMap(this.dataAvailability);
	}

	@Override
	public final void setDataAvailability(final Map<I, Double> dataAvailability) {
		this.dataAvailability = dataAvailability;
	}

	@Override
	public final SerProxy getSerializationProxy() {
		return new RobustBoundsModel$SerializationProxy<I>(this);
	}

	/**
	 * Creates the model from a builder that lives outside of this package.
	 *
	 * @param builder
	 * 		the builder holding the values of the model
	 * @param unused
	 * 		not used
	 */
	public RobustBoundsModel(final RobustBoundsModelBuilder builder, final byte unused) {
		// The byte parameter only distinguishes this public constructor from the private one.
		this(builder);
	}
}
