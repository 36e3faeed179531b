/*
 * Abstract trainer that builds a pointwise transform from training data; chain composes it with a
 * second trainer.
 */
package com.ibm.research.time_series.ml.analytics.transform;

public abstract class TransformTrainer<A, B> {
	public abstract PointwiseTransform<A, B> train(Iterable<A> trainingData);
	
	public <C> TransformTrainer<A, C> chain(TransformTrainer<B, C> otherTrainer) {
		return new ChainedTransformTrainer<>(this, otherTrainer);
	}
}
