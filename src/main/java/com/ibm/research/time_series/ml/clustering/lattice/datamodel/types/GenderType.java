/*
 * A lazily created, synchronized singleton type with two levels, which keeps the interface's
 * default volume.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public class GenderType implements IHierarchicalType {
				private static GenderType inst = null;
			    private GenderType() {}
	
			    public synchronized static GenderType getInstance() {
			        if(inst == null ) {
			            inst = new GenderType();
			        }
			        return inst;
			    }
				@Override
				public int numLevels() {
								return 2;
				}
}
