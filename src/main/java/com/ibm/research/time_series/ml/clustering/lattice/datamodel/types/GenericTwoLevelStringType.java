/*
 * A singleton two-level type; getInstance is synchronized, so concurrent first calls still yield
 * one shared instance.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public class GenericTwoLevelStringType implements IHierarchicalType {
    private static GenericTwoLevelStringType inst = null;
    private GenericTwoLevelStringType() {}

    public static synchronized GenericTwoLevelStringType getInstance() {
        if(inst == null) {
            inst = new GenericTwoLevelStringType();
        }
        return inst;
    }

	@Override
	public int numLevels() {
		return 2;
	}
}
