/*
 * Trains a finite-domain model for one series. It cuts the series to the last training-window span
 * and learns bin boundaries over non-negative values. It then trains a Markov chain on the
 * preprocessed, binned points and derives a window likelihood threshold from that chain. It also
 * records data availability and the largest raw value. It returns null when the series is absent,
 * the subset is null, no boundaries are found, or fewer than three bins exist.
 */
package com.ibm.research.time_series.ml.anomaly_detection.finite_domain;

import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.TransformedIterable;
import com.ibm.research.time_series.ml.analytics.transform.bin.BinTransform;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.analytics.transform.markov.UtilsMarkovChain;
import com.ibm.research.time_series.ml.data.TimeRange;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.iterable.MissingDataFilter;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Model trainer for the finite domain methodology
 * 
 * (finite domain -> values must be non-negative)
 */
final class FiniteDomainModelTrainer<T> implements UnivariateModelTrainer<T> {

	private static final long serialVersionUID = -4106871662873926896L;

	/*
	 * Internal Fields
	 */
	private final FiniteDomainModelTrainerParameters parameters;
	/**
	 * Closed range from 0 to Double.MAX_VALUE. Its upper end caps the cluster-boundary search, the
	 * bin transform is built over it, and it is stored in the model as the value range.
	 */
	private static final Range<Double> NON_NEGATIVE_RANGE = Range.closed(0.0, Double.MAX_VALUE);
	
	FiniteDomainModelTrainer(FiniteDomainModelTrainerParameters parameters) {
		this.parameters = parameters;
	}
	
	/*
	 * Required Interface Methods
	 */

	/* (non-Javadoc)
	 * @see com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer#getModelName()
	 */
	@Override
	public final String getModelName() {
		return parameters.getModelName();
	}

	/* (non-Javadoc)
	 * @see com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer#train(java.lang.Object, com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform, long, com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries)
	 */
	@Override
	public final Model train(final Object univariateId, final PointwiseTransform preprocessingTransform, final long trainingTimestamp, final BoundMultiTimeSeries trainingSeries) {
		
		final long trainingLength = parameters.getTrainingWindowSize();
		
		// A series missing from the multi-series gives no model rather than an exception.
		if (trainingSeries.get(univariateId) == null) {
			return null;
		}
		// restrict the series to the training window
		final long upperBound = trainingSeries.get(univariateId).getUpperBound();
    	// The window is measured back from the series' last timestamp with both ends inclusive. An
    	// upper bound of 1000 and a window of 100 keep points 900 through 1000.
    	final long lowerBound = upperBound - trainingLength;
		final BoundTimeSeries<Double> trainingData = trainingSeries.get(univariateId).subSet(lowerBound, true, upperBound, true);
    	if (trainingData == null) {
    		return null;
    	}
		final TimeRange dataTimeRange = new TimeRange(trainingData.getLowerBound(), trainingData.getUpperBound());
    	
    	if (trainingData == null) {
    		return null;
    	}
    	
    	// train the bin boundaries
    	final List<Double> clusterBoundaries = UtilsMath.getClusterBoundaries(trainingData, parameters.getNumberOfBuckets(), NON_NEGATIVE_RANGE.upperEndpoint());
    	// With no boundaries no bins can be formed, so training stops here.
    	if (clusterBoundaries.isEmpty()) {
    		return null;
    	}
    	
    	final BinTransform binner = BinTransform.forRange(NON_NEGATIVE_RANGE, clusterBoundaries);
    	
    	// train the markov chain
    	final MissingDataFilter markovMissingDataFilter = new MissingDataFilter(new TransformedIterable<>(preprocessingTransform, trainingData));
		final List<Integer> markovChainTrainingPoints = Lists.newArrayList(new TransformedIterable<Observation<Double>, Integer>(binner, markovMissingDataFilter));
		final FiniteStateMarkovChain markovChain = FiniteStateMarkovChain.train(binner.getNumberOfBins(), markovChainTrainingPoints, false);
		
		// compute the markov chain window threshold
		final int markovWindowSize = parameters.getWindowSize();
		// The configured threshold is multiplied by 100 before use, so 0.99 is passed as 99.0. The
		// returned cutoff is stored in the model as maxLikelyNormal.
		final double maxLikelyNormal = UtilsMarkovChain.computeAnomalyDetectionThreshold(binner, markovChain, markovMissingDataFilter, markovWindowSize, 100.0 * parameters.getAnomalyDetectionThreshold());
		
		// grab the data quality!
    	final Map<Object, Double> dataAvailability = new HashMap<Object, Double>(1);
    	final Iterable<Double> trainingDataValues = UtilsObservation.asIterableValue(trainingData);
		// Availability is measured on the raw window values, not the preprocessed ones, against
		// the training window size and the training timestamp. The map holds one entry, keyed by
		// the series id.
		final double univariateDataQuality = UtilsData.getDataAvailability(trainingDataValues, parameters.getTrainingWindowSize(), trainingTimestamp);
    	dataAvailability.put(univariateId, univariateDataQuality);
    	
    	// the default bin is the second highest bin
    	final int defaultBin = binner.getNumberOfBins() - 2;
    	// At least three bins are needed. Five bins give default bin 3, while two bins give 0 and
    	// training returns null.
    	if (defaultBin <= 0) {
    		return null;
    	}
    	
    	// maximum value observed in the training data
    	final double maxDecimal = UtilsMath.getMaximum(trainingDataValues);
    	
		// The stored transform runs preprocessing and then binning, so the model maps raw
		// observations to bins the same way the Markov training points were made.
		final FiniteDomainModel model = new FiniteDomainModel<>(
				univariateId,
				preprocessingTransform.chain(binner),
				dataTimeRange,
				markovChain,
				markovWindowSize,
				maxLikelyNormal,
				NON_NEGATIVE_RANGE,
				defaultBin,
				maxDecimal);
		model.setDataAvailability(dataAvailability);
		return model;

	}

}
