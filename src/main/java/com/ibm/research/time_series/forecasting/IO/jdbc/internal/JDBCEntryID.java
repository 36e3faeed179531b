/*
 * Wraps a pair of ints, a metric ID and a resource ID, as a repository entry identifier, and
 * converts between such identifiers and plain int arrays. The static convert overloads that build
 * identifiers return null when an input array is null, when the parallel arrays differ in length,
 * or when any value is negative. The overloads that unwrap identifiers throw RuntimeException for
 * any other identifier type. equals and hashCode both use the two fields, so equal pairs behave as
 * one key in hash-based collections.
 */
package com.ibm.research.time_series.forecasting.IO.jdbc.internal;

import com.ibm.research.time_series.forecasting.IO.IRepositoryEntryID;

public class JDBCEntryID implements IRepositoryEntryID {

	private static final long serialVersionUID = -435612614027550260L;
	protected  int metricID;	
	protected int resourceID;
	  /**
	   * The two arrays are read as parallel columns. A single negative value anywhere makes the
	   * whole result null, never a partly filled array.
	   */
	  public static IRepositoryEntryID[] convert(int[] metricIDs, int[] resourceIDs) {
			if(metricIDs == null)
				return null;
			if(resourceIDs == null)
				return null;
			if(metricIDs.length != resourceIDs.length)
				return null;
			IRepositoryEntryID[] ret = new IRepositoryEntryID[metricIDs.length];
			for(int i =0;i < metricIDs.length;i++) {
				if(metricIDs[i] < 0 || resourceIDs[i] < 0)
					return null;
				ret[i] = new JDBCEntryID(metricIDs[i],resourceIDs[i]);
			}
			return ret;
	}
	  
	  /**
	   * Each row must hold at least two ints; a shorter row throws ArrayIndexOutOfBoundsException.
	   * Any extra elements in a row are ignored.
	   */
	  public static IRepositoryEntryID[] convert(int[][] pairs) {
			if(pairs == null)
				return null;
			IRepositoryEntryID[] ret = new IRepositoryEntryID[pairs.length];
			for(int i =0;i < ret.length;i++) {
				if(pairs[i][0] < 0 || pairs[i][1] < 0)
					return null;
				ret[i] = new JDBCEntryID(pairs[i][0],pairs[i][1]);
			}
			return ret;
	  }

	public static IRepositoryEntryID convert(int metricID, int resourceID) {
		if(metricID < 0)
			return null;
		if(resourceID < 0)
			return null;
		return new JDBCEntryID(metricID,resourceID);
	}

	/**
	 * Each element is unwrapped through convert(IRepositoryEntryID), so a null or foreign element
	 * throws RuntimeException. Row i of the result is {metricID, resourceID}.
	 */
	public static int[][] convert(IRepositoryEntryID[] ids) {
		if(ids == null)
			return null;
		JDBCEntryID[] toret = new JDBCEntryID[ids.length];
		for(int i = 0; i < ids.length; i++) {
			toret[i] = new JDBCEntryID(JDBCEntryID.convert(ids[i]));
		}
		int[][] mp = new int[toret.length][2];
		for(int i =0; i < toret.length; i++) {
			mp[i][0] = toret[i].metricID;
			mp[i][1] = toret[i].resourceID;
		}
		return mp;
	}

	private JDBCEntryID(int metricID, int resourceID) {
		this.metricID = metricID;
		this.resourceID = resourceID;
	}
	private JDBCEntryID(int[] pair) {
		this.metricID = pair[0];
		this.resourceID = pair[1];
	}

	public static int[] convert(IRepositoryEntryID id) {
		if(id instanceof JDBCEntryID) {
			return new int[]{((JDBCEntryID)id).metricID,((JDBCEntryID)id).resourceID};
		}else {
			throw new RuntimeException("Expecting DatastoreEntryID type)");
		}
	}
	
    @Override
    public boolean equals(Object obj) {
    	if(this == obj)
    		return true;
    	if(obj == null)
    		return false;
        if (!(obj instanceof JDBCEntryID)) {
            return false;
        }
        JDBCEntryID id = (JDBCEntryID) obj;
        return ((this.metricID == id.metricID && this.resourceID == id.resourceID));
    }
    
    @Override
    public int hashCode() {
    	// Example: metric 2 and resource 5 hash to 31*2+5 = 67. Equal pairs always give equal
    	// hashes.
    	return 31 * this.metricID + this.resourceID;
    }
    
    @Override
	public String toString() {
		return "["+this.metricID+" "+this.resourceID+"]";
	}

}
