package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import java.util.logging.Logger;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.random.ISAACRandom;
import org.apache.commons.math3.random.RandomGenerator;

/**
 * Ensemble of half space trees that keeps mass counts per window and scores vectors against them.
 */
public class HalfSpaceTreesState {
	/**
	 * One generator per thread with seed 42, so the ensemble is repeatable within a thread.
	 */
	private  static ThreadLocal<RandomGenerator> random = ThreadLocal.withInitial(() -> new ISAACRandom(42));
	private final int windowSize;
	private final DecisionTree[] trees;
	private int currentCount;
	private boolean windowFull;	
	private Logger logger = Logger.getLogger(this.getClass().getSimpleName());
	/**
	 * @return the trees
	 */
	public DecisionTree[] getDecisionTrees() {
		return trees;
	}

	/**
	 * @param minValue
	 * @param maxValue
	 * @param ticksToKeep
	 * @param numTrees
	 * @param window window size
	 */
	public HalfSpaceTreesState(double minValue, double maxValue, int ticksToKeep, int numTrees, int window) {
		// One row per feature, with a lower bound in column 0 and an upper bound in column 1.
		RealMatrix x = new Array2DRowRealMatrix(ticksToKeep, 2);
		logger.info("Building ensemble with "+ numTrees + " estimators.");
		trees = new DecisionTree[numTrees];
		for (int i=0; i < numTrees; i++) {
			// initialize first row of the matrix default entrance
			for (int feature = 0; feature < ticksToKeep; feature++) {
				// The lower bound falls in the lower half of the range and the upper bound in the
				// upper half; for 0 and 10 they are [0,5) and (5,10].
				x.setEntry(feature, 0, minValue + ((maxValue-minValue)/ 2.0 ) * random.get().nextDouble());
				x.setEntry(feature, 1, maxValue - ((maxValue-minValue)/ 2.0 ) * random.get().nextDouble());
			}
			// Refilling x for the next tree only alters this root's matrix field, since its cut
			// and its children's copied bounds are already fixed. Depth starts at 1, so with a
			// limit of 10 there are 9 split levels and 512 leaves.
			trees[i] = DecisionTree.createDecisionTree(x, null, true, null, null, 1);
			trees[i].splitCriterion = DecisionTree.SPLIT_CRITERION.HALFSPACE;
			// Set before buildTree, which reads the limit from the root.
			trees[i].maxDepth = 10;
			trees[i].buildTree(DecisionTree.SPLIT_CRITERION.HALFSPACE);
		}
		this.windowSize = window;
	}
	
	/** Update mass parameter in all estimators, and the model mass variable if window is full, 
	 * @param vector
	 * @return  anomaly score, 0 while the first window is being filled
	 */
	public double scoreVector(double[] vector) {
		double stand = 0;
		double mass = 0;
		// update mass cycles counter, once per vector
		boolean reference = this.currentCount++ < this.windowSize && !this.windowFull;
		if (!reference) {
			if (this.currentCount >= this.windowSize) {
				this.currentCount = 0;  // start new cycle
			}
			this.windowFull = true;
		}
		for (DecisionTree dt : trees) {
			// Every tree takes the same path for a vector: reference mass while the first window
			// fills, scoring afterwards.
			if (reference) {
				dt.updateMass(vector, true);
			} else {
				dt.updateMass(vector, false);
				
				// The largest mass of the first scored tree is the divisor for every tree in this
				// call.
				if (mass == 0) {
					mass = dt.largestMass();
				}
				
				// Each scored tree adds 1 minus leaf mass over largest mass; mass 3 of 6 adds 0.5,
				// so sparser regions give higher sums.
				stand += (1.0 - ((double) dt.halfSpaceMass(vector))/ mass) ;
			}
		}
				
		return stand;
	}
}
