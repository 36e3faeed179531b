/*
 * The singleton type for Time fields, created lazily under a class lock.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public class TimeType implements IHierarchicalType {
				private static TimeType inst = null;
			    private TimeType() {}
	
			    public static synchronized TimeType getInstance() {
			        if(inst == null ) {
			            inst = new TimeType();
			        }
			        return inst;
			    }
                /**
                 * There are eight levels, one per unit, so adding a constant to TimeType$Units
                 * changes both the level count and the levels Time can encode.
                 */
                @Override
                public int numLevels() {
                				//precision levels are in milli second, second, minute ..., year increments.
                    return TimeType$Units.values().length;
                }
}
