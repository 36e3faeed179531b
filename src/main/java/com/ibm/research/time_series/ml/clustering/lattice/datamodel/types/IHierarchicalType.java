package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

import java.io.Serializable;

public interface IHierarchicalType extends Serializable {
	public int numLevels();
	/**
	 * Doubles with each level, e.g. level 3 gives 8.
	 */
	public default double volume(int level) {
		// default volume function assumes exponential growth (e.g.,
		// per-octet IP)
		return Math.pow(2, level);
	}
}
