package com.ibm.research.time_series.ml.analytics.transform.markov;

import com.google.common.primitives.Doubles;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.transform.bin.BinTransform;
import com.ibm.research.time_series.ml.analytics.util.History;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

/**
 * Markov chains utility functions.
 * 
 *
 */
public final class UtilsMarkovChain {

	/**
	 * Compute the anomaly detection threshold given a list a states, a finite state Markov chain and a
	 * percentile.
	 * 
	 * @param fsm_model
	 *            the finite state Markov chain.
	 * @param states
	 *            the history of states
	 * @param windowSize
	 *            the size of the sliding window for states history.
	 * @param percentile
	 *            the percentile of the likelihood distribution to return.
	 * @return the anomaly detection threshold (i.e, the given percentile of the
	 *         distribution of likelihood using a sliding window with overlap by one point on the history of states.
	 */
	public static final double computeAnomalyDetectionThreshold(FiniteStateMarkovChain fsm_model, List<Integer> states, int windowSize, double percentile) {
		// One likelihood per input state, taken on the window right after that state is added.
		List<Double> likelihoods = new ArrayList<>();

		History<Integer> statesHistory = new History<Integer>(windowSize, windowSize);

		for (Integer state : states) {
			statesHistory.add(state);

			Double likelihood = fsm_model.transform(statesHistory);
			likelihoods.add(likelihood);
		}

		Percentile perc = new Percentile();
		// Commons Math Percentile expects a percentile in (0, 100] and returns NaN when states is
		// empty.
		return perc.evaluate(Doubles.toArray(likelihoods), percentile);
	}

	/**
	 * Compute the anomaly detection threshold given a finite state Markov chain.
	 * 
	 * @param bins
	 *            the transform mapping observations to states.
	 * @param fsm_model
	 *            the finite state Markov chain.
	 * @param history
	 *            the history of observations
	 * @param windowSize
	 *            the size of the sliding window for states history.
	 * @param percentile
	 *            the percentile of the likelihood distribution to return.
	 * @return the anomaly detection threshold (i.e, the given percentile of the
	 *         distribution of likelihood using a sliding window with overlap by one point on the history of states.
	 */
	public static final double computeAnomalyDetectionThreshold(BinTransform bins, FiniteStateMarkovChain fsm_model, Iterable<Observation<Double>> history, int windowSize, double percentile) {
		List<Double> likelihoods = new ArrayList<>();

		History<Integer> statesHistory = new History<Integer>(windowSize, windowSize);

		for (Observation<Double> obs: history) {
			// Each bin becomes a state index, so bins must produce values within the chain's state
			// range.
			Integer bin = bins.transform(obs);

			statesHistory.add(bin);

			Double likelihood = fsm_model.transform(statesHistory);
			likelihoods.add(likelihood);
		}

		Percentile perc = new Percentile();
		// Same percentile rule as above; an empty history gives NaN.
		return perc.evaluate(Doubles.toArray(likelihoods), percentile);
	}

}
