/*
 * Trains two transform stages in sequence, with the second trainer seeing the training data as
 * mapped by the first trained transform, and returns their composition.
 */
package com.ibm.research.time_series.ml.analytics.transform;

public class ChainedTransformTrainer<A, B, C> extends TransformTrainer<A, C> {
	private final TransformTrainer<A, B> firstTrainer;
	private final TransformTrainer<B, C> secondTrainer;
	
	public ChainedTransformTrainer(TransformTrainer<A, B> firstTrainer, TransformTrainer<B, C> secondTrainer) {
		this.firstTrainer = firstTrainer;
		this.secondTrainer = secondTrainer;
	}
	
	@Override
	public PointwiseTransform<A, C> train(Iterable<A> trainingData) {
		PointwiseTransform<A, B> firstTransform = firstTrainer.train(trainingData);
		
		// A null from either trainer aborts training, and the whole chain then returns null.
		if (null == firstTransform) {
			return null;
		}
		
		// A lazy view that re-applies the first transform on each iteration, so the second trainer
		// may pass over the data more than once.
		Iterable<B> secondTrainingData = new TransformedIterable<>(firstTransform, trainingData);
		PointwiseTransform<B, C> secondTransform = secondTrainer.train(secondTrainingData);
		
		if (null == secondTransform) {
			return null;
		}
		
		// A pass-through stage is dropped rather than chained; the cast holds because a
		// pass-through stage has equal input and output types.
		if (firstTransform instanceof PassThroughTransform<?>) {
			@SuppressWarnings("unchecked")
			PointwiseTransform<A, C> cast_transform = (PointwiseTransform<A, C>) secondTransform;
			return cast_transform;
		} else if (secondTransform instanceof PassThroughTransform<?>) {
			@SuppressWarnings("unchecked")
			PointwiseTransform<A, C> cast_transform = (PointwiseTransform<A, C>) firstTransform;
			return cast_transform;
		} else {
			return firstTransform.chain(secondTransform);
		}
	}

}
