package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;

import java.io.Serializable;

/**
 * A value that can be generalized along a hierarchy of levels. It is Serializable, so every field
 * an implementation holds must be serializable too.
 */
public interface IHierarchicalField<T> extends Serializable{
	
	/**
	 * Encodes this field at the given level of the hierarchy.
	 * @param level level at which the hierarchy should be 'cut'
	 * @return the encoded value at the given level
	 */
	public IHierarchicalField<T> encode(int level);
	
	/**
	 * 
	 * @return the object type for this field
	 */
	public IHierarchicalType getFieldType();
	
	/**
	 * 
	 * @return level of the hierarchy
	 */
	public int getCurrLevel();
	
	/**
	 * 
	 * @return String representation of the value of this field
	 */
	public String toString();
	
	/**
	 * 
	 * @return value of this field
	 */
	public T getCurrValue();
}
