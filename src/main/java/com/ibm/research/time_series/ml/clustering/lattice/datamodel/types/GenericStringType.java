/*
 * A type whose level count is fixed for each instance at construction.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public class GenericStringType implements IHierarchicalType {
				private int numLevels;
				
				public GenericStringType(int numLevels) {
								this.numLevels = numLevels;
				}

				@Override
				public int numLevels() {
								return numLevels;
				}
}
