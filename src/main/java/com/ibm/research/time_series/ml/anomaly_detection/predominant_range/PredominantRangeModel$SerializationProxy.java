/*
 * Serialized form of PredominantRangeModel. The constructor copies the model's fields, including
 * data availability. readResolve rebuilds a model through its public constructor, then restores
 * the data availability with its setter. The transient outcome history is not copied, so a
 * restored model starts with an empty history.
 */
package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

import com.ibm.research.time_series.ml.analytics.serialization.SerProxy;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.List;
import java.util.Map;

final class PredominantRangeModel$SerializationProxy<T> implements SerProxy {

		PredominantRangeModel$SerializationProxy(final PredominantRangeModel<T> instance) {

			// Fields are read directly, so this class must stay in the model's package; the
			// outlier lists and the data-availability map are shared references, not copies.
			this.id = instance.id;
			this.trainingWindow = instance.trainingWindow;
			this.markovChain = instance.markovChain;
			this.windowSize = instance.windowSize;
			this.anomalyDetectionThreshold = instance.anomalyDetectionThreshold;
			this.lowerBound = instance.lowerBound;
			this.upperBound = instance.upperBound;
			this.minimum = instance.minimum;
			this.maximum = instance.maximum;
			this.dataAvailability = instance.dataAvailability;
			this.lowerOutliers = instance.lowerOutliers;
			this.higherOutliers = instance.higherOutliers;

		}

		@Override
		public final Object readResolve() {

			// Going through the constructor reapplies its checks, so a stream with a null id or
			// training window fails with NullPointerException.
			final PredominantRangeModel<T> model;

			(model = new PredominantRangeModel<T>(
					this.id,
					this.trainingWindow,
					this.lowerBound,
					this.upperBound,
					this.minimum,
					this.maximum,
					this.lowerOutliers,
					this.higherOutliers,
					this.markovChain,
					this.windowSize,
					this.anomalyDetectionThreshold))
						.setDataAvailability(this.dataAvailability);

			return model;
		}

		private static final long serialVersionUID = 324901598283401213L;

		private final T id;
		private final TimeRange trainingWindow;
		private final FiniteStateMarkovChain markovChain;
		private final int windowSize;
		private final double anomalyDetectionThreshold;
		private final double lowerBound;
		private final double upperBound;
		private final double minimum;
		private final double maximum;
		private final Map<T, Double> dataAvailability;
		private final List<Double> lowerOutliers;
		private final List<Double> higherOutliers;

	}
