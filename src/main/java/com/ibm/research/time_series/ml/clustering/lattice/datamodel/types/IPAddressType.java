/*
 * A shared five-level type, created lazily under a class lock on the first getInstance call. Its
 * volume keeps the interface default of 2 to the power of the level.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public class IPAddressType implements IHierarchicalType {
				private static IPAddressType inst = null;
			    private IPAddressType() {}
	
			    public static synchronized IPAddressType getInstance() {
			        if(inst == null ) {
			            inst = new IPAddressType();
			        }
			        return inst;
			    }

				@Override
				/** For IPv4: 255.255.255.255 example (None):
				 */
				public int numLevels() {
								return 5;
				}
}
