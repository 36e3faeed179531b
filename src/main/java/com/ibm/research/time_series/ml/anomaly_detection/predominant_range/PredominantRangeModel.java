/*
 * Detects anomalies in a single series by comparing each value with a learned lower and upper
 * bound. On each call, evaluate records an outcome code in a History sized by windowSize and grows
 * the lower or higher outlier list when a value falls outside the bounds. It judges the excursion
 * extreme either from those lists or from 10% margins around the training minimum and maximum. It
 * finally requires a Markov chain score over the history to fall below the detection threshold.
 * Because the history and lists change on every call, results depend on call order.
 */
package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData$EvaluatedKPIDataBuilder;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.analytics.util.History;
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

/**
 * Predominant Range Model
 * <p>
 * Model with encapsulated logic for the predominant range algorithm.
 * <p>
 *
 */
public final class PredominantRangeModel<Identifier> implements
		Model<Identifier> {

	/**
	 * Main constructor.
	 */
	public PredominantRangeModel(
			final Identifier id,
			final TimeRange trainingWindow,
			final double lowerBound,
			final double upperBound,
			final double minimum,
			final double maximum,
			final List<Double> lowerOutliers,
			final List<Double> higherOutliers,
			final FiniteStateMarkovChain markovChain,
			final int windowSize,
			final double anomalyDetectionThreshold) {

		// Only the id and training window are checked; the outlier lists are stored as given and
		// must accept add, since evaluate appends to them.
		if (id == null) {

			throw new NullPointerException("The model id cannot be null");

		} else if (trainingWindow == null) {

			throw new NullPointerException("The training window cannot be null");

		}

		this.id = id;
		this.trainingWindow = trainingWindow;
		this.markovChain = markovChain;
		this.windowSize = windowSize;
		this.anomalyDetectionThreshold = anomalyDetectionThreshold;
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.minimum = minimum;
		this.maximum = maximum;
		this.lowerOutliers = lowerOutliers;
		this.higherOutliers = higherOutliers;

	}

	@Override
	public final Set<Identifier> getInputs() {

		// The model has exactly one input, its own id, returned as a read-only set.
		HashSet<Identifier> inputs;
		(inputs = new HashSet<Identifier>(1)).add(this.id);

		return Collections.unmodifiableSet(inputs);

	}

	@Override
	public final TimeRange getTrainingWindow() {

		return this.trainingWindow;

	}

	@Override
	public final String toString() {

		return ReadableModelConverter.convert(this);

	}

	/**
	 * Model Evaluation
	 */
	@Override
	public final Collection<EvaluatedKPIData<Identifier>> evaluate(
			final Map<Identifier, Observation<Double>> value) {

		if (value == null) {

			throw new NullPointerException("Cannot evaluate when data is null");

		} else if (this.isPruned()
				|| !value.containsKey(this.id)
				|| UtilsMath.isMissingValue(value.get(this.id).getValue())) {

			// Code 3 marks a missing or absent value; while it stays in the history, step 3 below
			// rejects every anomaly.
			this.getOutcomeHistory().add(Integer.valueOf(3));

			return Collections.emptyList();

		} else {

			boolean anomaly = true;

			final Observation<Double> dataPoint;
			final Double valueDouble = (dataPoint = value.get(this.id)).getValue();

			// Step 1
			// Check whether the current value is above the upper bound or below
			// the lower bounds
			// If it is under the lower bound then 2, if in between 0 else 1
			if (Double.compare(valueDouble, this.lowerBound)<0) {

				// Bounds are inclusive: a value exactly at either bound records 0 and is not
				// treated as an outlier.
				this.getOutcomeHistory().add(Integer.valueOf(2));

			} else if (Double.compare(valueDouble, this.upperBound)>0) {

				this.getOutcomeHistory().add(Integer.valueOf(1));

			} else {

				this.getOutcomeHistory().add(Integer.valueOf(0));

			}

			// Step 2

			// Check if it is an outlier.
			final boolean inBetween = (Double.compare(valueDouble, this.lowerBound)>=0
										&& Double.compare(valueDouble, this.upperBound)<=0);
			final boolean outlier = !inBetween;

			if (outlier) {

				// First check if the value is higher than max (or lower than min)
				// and calculate the percentile. If the percentile is within 5% or 10%, we do not consider it as an outlier
				if (Double.compare(valueDouble, this.lowerBound)<0) {

					// Every value below the lower bound is kept, so the list only grows; it is
					// added before scoring, so the value is part of the distribution it is ranked
					// in.
					this.lowerOutliers.add(valueDouble);

					// From 30 low outliers on, a cumulative probability above 5 clears the value.
					// Before that, it stays a candidate only below 90% of the training minimum:
					// with minimum 10 the cut is 9, so 9.5 is cleared and 8 is kept.
					if (this.lowerOutliers.size()>=30) {

						// Not an anomaly above the 5th percentile
						Double score;

						if ((score = UtilsMath.getCumulativeProbability(this.lowerOutliers, valueDouble))>5) {

							anomaly = false;
						}

					} else {

						// The current is necessarily below the lowerbound
						if (Double.compare(valueDouble, ((1-.1000000) * this.minimum))>=0) {

							anomaly = false;

						}

					}

				} else if (Double.compare(valueDouble, this.upperBound)>0) {

					this.higherOutliers.add(valueDouble);

					// With fewer than 30 high outliers only the 110% margin applies: with maximum
					// 100 the cut is 110, so 105 is cleared and 120 stays a candidate.
					if (this.higherOutliers.size()>=30) {

						// Anomaly only above the 95th percentile and above 110% of the maximum
						Double score;
						if ((score = UtilsMath.getCumulativeProbability(this.higherOutliers, valueDouble))<95
								|| Double.compare(valueDouble, ((1+.1000000) * this.maximum))<=0) {

							anomaly = false;

						}

					} else {

						if (Double.compare(valueDouble, ((1+.1000000) * this.maximum))<=0) {

							anomaly = false;

						}

					}

				}

			} else {

				// Values inside the bounds never alarm, though their code 0 has already entered
				// the history.
				anomaly = false;

			}

			// Step 3
			anomaly = (anomaly
					&& !this.getOutcomeHistory().contains(Integer.valueOf(3))
					&& (Double.compare(this.markovChain.transform(this.getOutcomeHistory()), this.anomalyDetectionThreshold)<0));

			// A surviving candidate also needed the Markov chain score of the history, which
			// already holds this call's code, to be strictly below anomalyDetectionThreshold.
			if (!anomaly) {

				return Collections.emptyList();

			} else {

				final List<EvaluatedKPIData<Identifier>> evaluationList = new ArrayList<EvaluatedKPIData<Identifier>>(1);

				// The single result carries a fixed score of 1.0 and a baseline at the midpoint of
				// the bounds; bounds 20 and 80 give 50.
				evaluationList.add(new EvaluatedKPIData$EvaluatedKPIDataBuilder(this.id, dataPoint, MODEL_NAME, anomaly, 1.0D)
						.setProcessedValueInformation(
								valueDouble,
								Double.valueOf(this.lowerBound),
								Double.valueOf(this.upperBound))
						.setBaselineInformation((this.upperBound + this.lowerBound)/2, this.lowerBound, this.upperBound)
						.build());

				return evaluationList;

			}

		}

	}

	@Override
	public final void setPruned() {

		// Pruning is refused, consistent with isPruned always reporting false.
		throw new UnsupportedOperationException("Model pruning is not allowed for predominant range models");

	}

	@Override
	public final boolean isPruned() {

		return false;

	}

	@Override
	public final int getHistoryLength() {

		return this.windowSize;

	}

	private Object writeReplace() {

		// use the proxy pattern for serialization
		return new PredominantRangeModel$SerializationProxy<Identifier>(this);

	}

	/**
	 * Rejects direct deserialization, so a model can only be restored through the proxy's
	 * readResolve.
	 */
	private void readObject(final ObjectInputStream s) throws InvalidObjectException {

		throw new InvalidObjectException("Use of a proxy is required");

	}

	@Override
	public final Map<Identifier, Double> getDataAvailability() {

		// Callers get a read-only view, while setDataAvailability stores the given map itself.
		return Collections.unmodifiableMap(this.dataAvailability);

	}

	@Override
	public final void setDataAvailability(final Map<Identifier, Double> dataAvailability) {

		this.dataAvailability = dataAvailability;

	}

	@Override
	public final String getName() {

		return MODEL_NAME;

	}

	@Override
	public final SerProxy getSerializationProxy() {

		return new PredominantRangeModel$SerializationProxy<Identifier>(this);

	}

	private History<Integer> getOutcomeHistory() {

		if (this.outcomeHistory == null) {

			// Created on first use, so it is also rebuilt empty after deserialization because the
			// field is transient; both constructor arguments are the window size.
			this.outcomeHistory = new History<Integer>(this.windowSize, this.windowSize);

		}

		return this.outcomeHistory;

	}

	public static final String MODEL_NAME =
			AlarmUtil$KnownAlgorithms.PREDOMINANT_RANGE.getUniqueNameSpace();

	private static final long serialVersionUID = -3715576471711392323L;

	// Instance Data

	@JsonProperty("id")
	final Identifier id; // ID model was created for
	final TimeRange trainingWindow;

	final double lowerBound;
	final double upperBound;
	final FiniteStateMarkovChain markovChain;
	final int windowSize;
	final double anomalyDetectionThreshold;
	final List<Double> lowerOutliers;
	final List<Double> higherOutliers;

	/**
	 * Training extremes used for the 10% margins in evaluate.
	 */
	double minimum, maximum;

	private transient History<Integer> outcomeHistory;

	Map<Identifier, Double> dataAvailability = new HashMap<Identifier, Double>(1);	// training data availability

}
