/*
 * A single shared instance describes a three-level hierarchy. getInstance creates it lazily under
 * a class lock, and volume uses the interface default.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public class DNSDomainType implements IHierarchicalType {
				private static DNSDomainType inst = null;
			    private DNSDomainType() {}
	
			    public static synchronized DNSDomainType getInstance() {
			        if(inst == null ) {
			            inst = new DNSDomainType();
			        }
			        return inst;
			    }

				@Override
				/**
				 * DNS Hierarchical domain example: abc.def.ghi
				 */
				public int numLevels() {
								return 3;
				}
}
