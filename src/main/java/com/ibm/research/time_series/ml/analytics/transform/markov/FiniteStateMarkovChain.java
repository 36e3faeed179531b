package com.ibm.research.time_series.ml.analytics.transform.markov;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.jblas.DoubleMatrix;

/**
 * Assuming a set of states generated from a given {@link QuantileSketch} that
 * captures a sequence of input values <code>[v<sub>1</sub>, v<sub>2</sub>, ...
 * v<sub>n</sub>]</code> mapped to states <code>[s<sub>1</sub>, s<sub>2</sub>,
 * ... s<sub>n</sub>]</code> where <code>s<sub>i</sub> = 0</code> when
 * <code>-&infin; &le; v<sub>i</sub> &le; j<sub>1</sub></code> and
 * <code>s<sub>i</sub> = k</code> when
 * <code>j<sub>k-1</sub> &lt; v<sub>i</sub> &le; j<sub>k</sub></code>
 * and <code>j<sub>m</sub> = &infin;</code>, a MC approximates the probability
 * of a given sequence of states.
 * <br/>
 * <br/>
 * For each time series, the first state probabilities are computed by observing how often the
 * series is in each state. The transition matrix is computed by learning the
 * state transition probabilities from the given set of data, such that the
 * probability of transition from state <code>i</code> to state <code>j</code> is
 * the number of times a transition was observed in the provided state
 * sequences. 
 *
 *
 */
public final class FiniteStateMarkovChain extends PointwiseTransform<List<Integer>, Double> {
	private static final long serialVersionUID = 8008709180104200351L;
	/**
	 * Column vector with one entry per state; its row count must match the transition matrix.
	 */
	private final DoubleMatrix initialStateProbabilities;
	private final DoubleMatrix stateTransitionMatrix;

	/**
	 * Every state must lie in [0, numStates) before counting starts. With smoothing every count
	 * starts at 1, so an empty list yields uniform probabilities of 1/numStates.
	 */
	public static final FiniteStateMarkovChain train(int numStates, List<Integer> states, boolean smoothed) {
		if (numStates < 2)
			throw new IllegalArgumentException(String.format("There must be at least two states, but got %d", numStates));

		for (Integer state: states)
			if (state == null || state >= numStates || state < 0)
				throw new IllegalArgumentException(String.format(
					"For a finite state machine with %d states, a state value cannot be null or >= %d or less than zero",
					numStates, numStates));

		DoubleMatrix probabilities = computeStateProbabilities(numStates, states, smoothed);
		DoubleMatrix transitionMatrix = computeTransitionMatrix(numStates, states, smoothed);

		return new FiniteStateMarkovChain(probabilities, transitionMatrix);
	}

	public static final FiniteStateMarkovChain train(int num_states, List<Integer> states) {
		return train(num_states, states, true);
	}

	/**
	 * This overload always smooths. The series is materialized once for validation and again
	 * inside each helper.
	 */
	public static FiniteStateMarkovChain train(int num_states, TimeSeries<Integer> states) {
		if (num_states < 2)
			throw new IllegalArgumentException(String.format("There must be at least two states, but got %d", num_states));

		BoundTimeSeries<Integer> states_materialized = states.materialize();
		for (Observation<Integer> state: states_materialized) {
			if (state.getValue() == null || state.getValue() >= num_states || state.getValue() < 0)
				throw new IllegalArgumentException(String.format(
					"For a finite state machine with %d states, a state value cannot be null or >= %d or less than zero",
					num_states, num_states));
		}

		DoubleMatrix probabilities = computeStateProbabilities(num_states, states, true);
		DoubleMatrix transitionMatrix = computeTransitionMatrix(num_states, states, true);

		return new FiniteStateMarkovChain(probabilities, transitionMatrix);
	}

	private static DoubleMatrix computeStateProbabilities(int numStates, List<Integer> states, boolean laplace_smoothing) {
		// Laplace smoothing: counts start at 1 and are divided by n + numStates. For 2 states and
		// [0,0,1], smoothed counts [3,2]/5 give [0.6,0.4]; unsmoothed, [2,1]/3.
		DoubleMatrix m = laplace_smoothing ? DoubleMatrix.ones(numStates) : DoubleMatrix.zeros(numStates);
		for (Integer state: states) {
			m.put(state, m.get(state) + 1D);
		}

		if (laplace_smoothing) {
			m.divi(states.size() + numStates);
		} else
			m.divi(states.size());

		return m;
	}

	private static DoubleMatrix computeStateProbabilities(int numStates, TimeSeries<Integer> states, boolean laplace_smoothing) {
		DoubleMatrix m = laplace_smoothing ? DoubleMatrix.ones(numStates) : DoubleMatrix.zeros(numStates);
		BoundTimeSeries<Integer> materialized_states = states.materialize();
		for (Observation<Integer> state: materialized_states) {
			m.put(state.getValue(), m.get(state.getValue()) + 1D);
		}

		if (laplace_smoothing) {
			m.divi(materialized_states.size() + numStates);
		} else
			m.divi(materialized_states.size());

		return m;
	}

	private static DoubleMatrix computeTransitionMatrix(int numStates, List<Integer> states, boolean laplace_smoothing) {
		// Counts the n-1 consecutive pairs, so the last state's outgoing move is never counted.
		// For 2 states and [0,0,1], smoothed, the rows are [2,2] and [1,1], and both normalize to
		// [0.5,0.5].
		DoubleMatrix counts = laplace_smoothing ? DoubleMatrix.ones(numStates, numStates) : DoubleMatrix.zeros(numStates, numStates);

		for (int i = 0; i < states.size() - 1; i++) {
			int state0 = states.get(i);
			int state1 = states.get(i + 1);
			counts.put(state0, state1, counts.get(state0, state1) + 1D);
		}
		org.jblas.DoubleMatrix visits = counts.rowSums();

		// if a state was never visited, visit it once to output highest probability
		// to transition to itself.
		if (!laplace_smoothing)
			for (int i = 0; i < numStates; i++)
				if (Double.compare(visits.get(i, 0), 0D) == 0)
					visits.put(i, 0, 1D);

		// Each row is divided by its sum so it totals 1. An unvisited row, with its divisor forced
		// to 1, stays all zeros instead of NaN.
		counts.diviColumnVector(visits);

		return counts;
	}

	private static DoubleMatrix computeTransitionMatrix(int numStates, TimeSeries<Integer> states, boolean laplace_smoothing) {
		// Same counting as the list overload, applied to the materialized observation values in
		// order.
		DoubleMatrix counts = laplace_smoothing ? DoubleMatrix.ones(numStates, numStates) : DoubleMatrix.zeros(numStates, numStates);

		BoundTimeSeries<Integer> statesMaterialized = states.materialize();

		List<Observation<Integer>> observations = statesMaterialized.toList();
		for (int i = 0; i < observations.size() - 1; i++) {
			int state0 = observations.get(i).getValue();
			int state1 = observations.get(i + 1).getValue();
			counts.put(state0, state1, counts.get(state0, state1) + 1D);
		}
		org.jblas.DoubleMatrix visits = counts.rowSums();

		// if a state was never visited, visit it once to output highest probability
		// to transition to itself.
		if (!laplace_smoothing)
			for (int i = 0; i < numStates; i++)
				if (Double.compare(visits.get(i, 0), 0D) == 0)
					visits.put(i, 0, 1D);

		counts.diviColumnVector(visits);

		return counts;
	}

	/**
	 * Construct a finite state Markov chain of states.
	 * 
	 * @param initialStateProbabilities
	 *            the probabilities of an initial state.
	 * @param stateTransitionMatrix
	 *            a matrix of the probabilities to transition between states.
	 */
	public FiniteStateMarkovChain(DoubleMatrix initialStateProbabilities, DoubleMatrix stateTransitionMatrix) {
		if (initialStateProbabilities == null)
			throw new NullPointerException("The initial state probabilities cannot be null");
		if (stateTransitionMatrix == null)
			throw new NullPointerException("The state transition matrix cannot be null");
		// Only shape is checked here; the entries are not tested to be probabilities.
		if (!stateTransitionMatrix.isSquare())
			throw new IllegalArgumentException("The state transition matrix must be square");

		if (stateTransitionMatrix.rows != initialStateProbabilities.rows)
			throw new IllegalArgumentException(String
					.format("The bin transform must have the same number of bins as the size of the initial state probabilities matrix"));

		this.initialStateProbabilities = initialStateProbabilities;
		this.stateTransitionMatrix = stateTransitionMatrix;
	}

	/**
	 * The likelihood is the initial probability times each step's transition probability. With the
	 * example above, [0,0,1] gives 0.6 * 0.5 * 0.5 = 0.15. An empty list throws on get(0). The
	 * product shrinks as the sequence grows, so compare only sequences of equal length.
	 */
	@Override
	public final Double transform(List<Integer> states) {
		int state0 = states.get(0);

		double p = initialStateProbabilities.get(state0);

		for (int i = 0; i < states.size() - 1; i++) {
			int ii = states.get(i);
			int jj = states.get(i + 1);

			double moveProb = stateTransitionMatrix.get(ii, jj);

			p *= moveProb;
		}

		return p;
	}

	@Override
	public final String toString() {
		return String.format("%s[probabilities=%s, states=%s]", this.getClass().getSimpleName(), initialStateProbabilities,
				stateTransitionMatrix);
	}

	/**
	 * Hash and equality both use the two matrices, which keeps them consistent.
	 */
	@Override
	public final int hashCode() {
		return new HashCodeBuilder().append(initialStateProbabilities).append(stateTransitionMatrix).build();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		FiniteStateMarkovChain other = (FiniteStateMarkovChain) obj;

		return new EqualsBuilder().append(initialStateProbabilities, other.initialStateProbabilities)
				.append(stateTransitionMatrix, other.stateTransitionMatrix).build();
	}

	@Override
	public final PointwiseTransform<List<Integer>, Double> clone() {
		// The copy shares the same matrix objects, so an in-place change to one shows in both.
		return new FiniteStateMarkovChain(initialStateProbabilities, stateTransitionMatrix);
	}
}
