/*
 * A type whose level count comes from the caller, as when SimpleTimeSeries passes its parameters'
 * numLevels.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public class SimpleTimeSeriesType implements IHierarchicalType {
				private int numLevels;

				public SimpleTimeSeriesType(int numLevels) {
								this.numLevels = numLevels;
				}

				@Override
				public int numLevels() {
								return this.numLevels;
				}
}
