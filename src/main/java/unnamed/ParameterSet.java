/*
 * Holds a batch count and the alpha, beta and gamma vectors from the matching constructor
 * arguments; the other constructor arguments are not stored.
 */
package unnamed;

import org.apache.commons.math3.linear.RealVector;

public final class ParameterSet {
	public int count;
    public RealVector alpha;
	public RealVector beta;
	public RealVector gamma;

	public ParameterSet(int batchSize, RealVector alpha_, RealVector alphaSquared, RealVector weightedError,
			RealVector beta_, RealVector gamma_, RealVector correlationScore) {
		count = batchSize;
		alpha = alpha_;
		beta = beta_;
		gamma = gamma_;
	}

}
