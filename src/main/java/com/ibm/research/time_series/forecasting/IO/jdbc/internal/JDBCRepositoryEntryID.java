/*
 * Wraps a single int item ID as a repository entry identifier and converts between such
 * identifiers and int arrays. equals and hashCode both compare only the item ID. Unwrapping
 * anything that is not this type throws RuntimeException.
 */
package com.ibm.research.time_series.forecasting.IO.jdbc.internal;

import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;

public class JDBCRepositoryEntryID implements IRepositoryEntryID {

	private static final long serialVersionUID = 280537822099459981L;
	protected  int itemID;	
	/**
	 * Unlike the single-value overload, this accepts negative IDs and never returns null for a
	 * non-null array.
	 */
	public static IRepositoryEntryID[] convert(int[] itemIDs) {
		if(itemIDs == null)
			return null;
		IRepositoryEntryID[] tmp = new IRepositoryEntryID[itemIDs.length];
		for(int h = 0; h < itemIDs.length; h++)
			tmp[h] = new JDBCRepositoryEntryID(itemIDs[h]);
		return tmp;
	}
	/**
	 * Returns null for a negative ID, so callers must check before using the result.
	 */
	public static IRepositoryEntryID convert(int itemID) {
		if(itemID < 0)
			return null;
		return new JDBCRepositoryEntryID(itemID);
	}
	/**
	 * Each element goes through convert(IRepositoryEntryID), so a null or foreign element throws.
	 * The result keeps the input order.
	 */
	public static  int[] convert(IRepositoryEntryID[] ids) {
		if(ids == null)
			return null;
		JDBCRepositoryEntryID[] toret = new JDBCRepositoryEntryID[ids.length];
		for(int i = 0; i < ids.length; i++) {
			toret[i] = new JDBCRepositoryEntryID(JDBCRepositoryEntryID.convert(ids[i]));
		}
		int[] mp = new int[toret.length];
		for(int i =0; i < toret.length; i++) {
			mp[i] = toret[i].itemID;
		}
		return mp;
	}

	private JDBCRepositoryEntryID(int itemID) {
		this.itemID = itemID;
	}
	public static int convert(IRepositoryEntryID id) {
		if(id instanceof JDBCRepositoryEntryID) {
			return ((JDBCRepositoryEntryID)id).itemID;
		}else {
			throw new RuntimeException("Expecting RepositoryEntryID type)");
		}
	}
	
	
    @Override
	public int hashCode() {
		// Using the ID itself as the hash keeps it consistent with equals.
		return this.itemID;
	}
	@Override
    public boolean equals(Object obj) {
    	if(this == obj)
    		return true;
    	if(obj == null)
    		return false;
        if (!(obj instanceof JDBCRepositoryEntryID)) {
            return false;
        }
        JDBCRepositoryEntryID id = (JDBCRepositoryEntryID) obj;
        return ((this.itemID == id.itemID));
    }
}
