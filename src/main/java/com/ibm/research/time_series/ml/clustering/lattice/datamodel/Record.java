/*
 * Holds an ordered list of hierarchical fields, one per dimension, and can coarsen itself into a
 * new Record by asking each field to encode at a given level.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.IHierarchicalField;

import java.util.ArrayList;
import java.util.List;

public class Record extends ArrayList<IHierarchicalField<?>> {
	private static final long serialVersionUID = -4599164041337064907L;

    public Record() {
        super();
    }
    
    public Record(List<IHierarchicalField<?>> list) {
        super(list);
    }
    
    /**
     * segmentation needs at least as many entries as there are fields, and entry i gives the level
     * for field i; this record itself is left unchanged.
     */
    public Record encode(int[] segmentation) {
        List<IHierarchicalField<?>> items = new ArrayList<IHierarchicalField<?>>();
        int count = 0;
        for (IHierarchicalField<?> item : this)
            items.add(item.encode(segmentation[count++]));
        return new Record(items);
    }
    
    @Override
    public String toString() {
        // Each field prints as its own text, then ':' and its current level, joined by commas; an
        // empty record gives an empty string.
        String s = "";
        if (size() > 0) {
            s += get(0).toString() + ":" + get(0).getCurrLevel();
        }
        for (int ii = 1; ii < size(); ii++) {
            s += "," + get(ii).toString() + ":" + get(ii).getCurrLevel();
        }
        return s;
    }
}
