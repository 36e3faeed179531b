/*
 * Pairs an arbitrary payload with the hierarchical field list it inherits from Record, and prints
 * the payload before the fields.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.IHierarchicalField;

import java.io.Serializable;
import java.util.List;

public class DataRecord<T> extends Record implements Serializable {
	private T data;
    
    public DataRecord(T data) {
        super();
        this.data = data;
    }
    
    public DataRecord(T data, List<IHierarchicalField<?>> groupList) {
        super(groupList);
        this.data = data;
    }
    
    public T getData() {
        return data;
    }
    
    @Override
    public String toString() {
        // If data is null this throws NullPointerException, because toString is called on it
        // directly.
        return data.toString() + " " + super.toString();
    }
}
