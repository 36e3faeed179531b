package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

/**
 * Numeric values with different step widths at each level e.g., 10->8
 * [0-10],[10-99],[100-999].
 */
public class NumericWithNonUniformIntervalsType implements IHierarchicalType {
	/**
	 * Only the level count is stored. Interval boundaries are not kept here.
	 */
	private int numLevels;

	public NumericWithNonUniformIntervalsType(int numLevels) {
		this.numLevels = numLevels;
	}

	@Override
	public int numLevels() {
		return numLevels;
	}
}
