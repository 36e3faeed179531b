/*
 * A shared six-level type, built lazily by the synchronized getInstance. Its volume is the
 * interface default of 2 raised to the level.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public class ZipCodeType implements IHierarchicalType {
				private static ZipCodeType inst = null;
			    private ZipCodeType() {}
	
			    public static synchronized ZipCodeType getInstance() {
			        if(inst == null ) {
			            inst = new ZipCodeType();
			        }
			        return inst;
			    }
				@Override
				/**
				 * US Zip Code example: 94709-1234
				 */
				public int numLevels() {
								return 6;
				}
}
