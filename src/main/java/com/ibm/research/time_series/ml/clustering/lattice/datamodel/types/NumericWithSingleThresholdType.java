/*
 * A lazily built singleton type that reports three levels. getInstance is synchronized, so all
 * callers share one instance, and volume stays the interface default of 2 to the power of the
 * level.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

/**
 * One threshold. Binary.
 * 
 * Example: Could correspond to 75 degrees. [0-75) and [75->].
 */
public class NumericWithSingleThresholdType implements IHierarchicalType {
				private static NumericWithSingleThresholdType inst = null;

			    private NumericWithSingleThresholdType() {
			    				}
	
			    public synchronized static NumericWithSingleThresholdType getInstance() {
			        if(inst == null ) {
			        		inst = new NumericWithSingleThresholdType();
			        }
			        return inst;
			    }
				@Override
				public int numLevels() {
								return 3;
				}
}
