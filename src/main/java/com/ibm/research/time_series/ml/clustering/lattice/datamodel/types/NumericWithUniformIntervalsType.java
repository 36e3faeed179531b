package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

/**
 * Numeric values with an equal step width. Such as 10->1,1000->100.
 */
public class NumericWithUniformIntervalsType implements IHierarchicalType {
				/**
				 * Only the level count is stored. The step width is not kept here.
				 */
				private int numLevels;

				public NumericWithUniformIntervalsType(int numLevels) {
								this.numLevels = numLevels;
				}

				@Override
				public int numLevels() {
								return numLevels;
				}
}
