package com.ibm.research.time_series.ml.anomaly_detection.predominant_range;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.ml.analytics.math.UtilsMath;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.markov.FiniteStateMarkovChain;
import com.ibm.research.time_series.ml.analytics.transform.markov.UtilsMarkovChain;
import com.ibm.research.time_series.ml.data.TimeRange;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * A model parameter trainer tuned to cover the predominant and incidental value ranges in a time series.
 *
 */
final class PredominantRangeModelTrainer<T> implements UnivariateModelTrainer<T>
{
	/**
	 * Serialization version UID
	 */
	private static final long serialVersionUID = 6659954544977774164L;
	private final PredominantRangeModelTrainerParameters parameters;
	
	PredominantRangeModelTrainer(final PredominantRangeModelTrainerParameters parameters)
	{
		this.parameters = parameters;
	}

	@Override
	public final String getModelName()
	{
		return parameters.getModelName();
	}

	/**
	 * Maps each observation to a Markov state: 0 within [q1, q3] inclusive, 1 above, 2 below, 3
	 * missing. Missing is tested first so a missing value is never compared against the bounds.
	 * The codes must stay within the four states the chain is trained with.
	 */
	private static List<Integer> toStateSequence(final List<Observation<Double>> train, final double q1, final double q3)
	{
		final List<Integer> states = new ArrayList<>();
		 
		// States: 0 = within range, 1 = above range, 2 = below range, 3 = missing value.
		for(Observation<Double> value : train)
			if(UtilsMath.isMissingValue(value.getValue()))
				states.add(3);
			else if(Double.compare(value.getValue(), q1) < 0)
				states.add(2);
			else if(Double.compare(value.getValue(), q3) > 0)
				states.add(1);
			else
				states.add(0);
		
		return states;
	}
	
	@Override
	public final Model train(final Object id, final PointwiseTransform tx, final long baseline, final BoundMultiTimeSeries data)
	{		
		//
		// Extract the training data.
		
		BoundTimeSeries ts;
		
		if(data.get(id) == null)
			return null;
		// The training window ends at the series' upper bound and reaches back by the configured
		// window size, both ends inclusive.
		final long end = data.get(id).getUpperBound();
		final long start = end - parameters.getTrainingWindowSize();
		
		if((ts = data.get(id).subSet(start, true, end, true)) == null)
			return null;
		
		// Create the model validity range
		
		final TimeRange validity = new TimeRange(ts.getLowerBound(), ts.getUpperBound());
		final List<Observation<Double>> train = UtilsData.asList(ts);
		final Iterable reference = UtilsObservation.asIterableValue(train);
		
		// Span of the extracted data, which can be shorter than the configured training window.
		final long len = validity.getSpan(); 
	
		//
		// Estimate the predominant range of the values (10th to 90th percentile range).
		// The range is computed with reference to the full range of values, anomalies included.

		DescriptiveStatistics statistics = new DescriptiveStatistics();
				
		for(Observation<Double> value : train)
			if(!UtilsMath.isMissingValue(value.getValue()))
				statistics.addValue(value.getValue());
	
		// Only non-missing values feed the statistics, so the min, max and percentiles ignore
		// gaps.
		final double min = statistics.getMin();
		final double max = statistics.getMax();
		// Despite the names, q1 and q3 are the 10th and 90th percentiles. For example, q1 = 10 and
		// q3 = 20 give iqr = 10, q_min = -20 and q_max = 50.
		final double q1 = statistics.getPercentile(10);
		final double q3 = statistics.getPercentile(90);

		//
		// Find a suitable threshold for aggressive outlier detection (q_min, q_max) and extract the limiting outliers.
		
		List<Double> lower = new ArrayList<>();
		List<Double> upper = new ArrayList<>();
		
		final double iqr = Math.abs(q3 - q1);
		
		double q_min = q1 - 3*iqr;
		double q_max = q3 + 3*iqr;
		
		// Scans only the non-missing values stored in the statistics, not the raw training list.
		for(int i = 0; i < statistics.getN(); i++)			
			if(Double.compare(statistics.getElement(i), q_min) < 0)
				lower.add(statistics.getElement(i));
			else if(Double.compare(statistics.getElement(i), q_max) > 0)
				upper.add(statistics.getElement(i));
	
		//
		// Initially we set those bounds to encompass nearly all the data points.
		// We verify whether a significant number of values in the training series falls outside our suggested range, and, if so, widen
		// the bound in order to embrace nearly all the data points in the training window.
		
		final double delta = statistics.getN() * 0.008; // number of points (0.8%) allowed outside the working range.
		
		// With 1000 values, delta is 8. Six lower and three upper outliers total 9, so widening
		// happens. Lower (6 > 4) moves q_min to min, while upper (3, not > 4) keeps q_max. The
		// comparisons are strict, so a side with exactly delta / 2 outliers keeps its bound.
		if((lower.size() + upper.size()) > delta) // Too much of the data falls outside: we change our bounds to contain it
		{
			if(upper.size() > (delta / 2.0))
			{
				q_max = max;
				upper.clear(); // Do not account for upper outliers
			}
		
			if(lower.size() >  (delta / 2.0))
			{
				q_min = min; 
				lower.clear(); // Do not account for lower outliers
			}
		}
			
		// If everything failed, maximal range.
		
		if(Double.compare(q_min, q_max) == 0 && lower.isEmpty() && upper.isEmpty())
		{
			q_min = min;
			q_max = max;
		}
			
	
		//
		// If we haven't detected any outlier so far, we contrive one a full
		// range outside the predominant one.
				
		final double range = (q_max - q_min);
		
		// With q_min = -20 and q_max = 50, the range is 70, so the contrived outliers are -90 and
		// 120. For a constant series the range is 0, and both contrived outliers equal the
		// constant.
		if(lower.isEmpty())
			lower.add(q_min - range);
		
		if(upper.isEmpty())
			upper.add(q_max + range);	
		
		//
		// From the time series data and the training values, we transform the values in a sequence of states.
		// The idea behind the approach is to keep the states in the Markov chain to a reasonably low number, while
		// encoding as much as possible of the temporal signature derived from the originary training series.
		
		final List<Integer> states = toStateSequence(train, q_min, q_max);
		
		// The chain is trained on the final q_min and q_max bounds, not on the percentiles.
		final FiniteStateMarkovChain chain = FiniteStateMarkovChain.train(4, states, false); // Train stochastic model (four states of interest, no final state)
	
		final int W = parameters.getWindowSize();
		
		// The threshold is computed over the same state sequence the chain was trained on, so both
		// must use identical bounds.
		final double h = UtilsMarkovChain.computeAnomalyDetectionThreshold(chain, states, W, 0.8);
		
		//
		// Set the relevant parameters.
		
		final PredominantRangeModel model = new PredominantRangeModel<>(id, validity, q_min, q_max, min, max, lower, upper, chain, W, h);
	
		// Availability compares the observed span against the full configured window size.
		final double avail = UtilsData.getDataAvailability(reference, parameters.getTrainingWindowSize(), len);
		
		// Availability is keyed by series id and holds a single entry for this id.
		final HashMap<Object, Double> dict = new HashMap<>(1);
		dict.put(id, avail);
		model.setDataAvailability(dict);

		return model;
	}
}
