/*
 * Turns the surviving groups of a lattice search into a ranked model and uses it to encode
 * records. The constructor can first merge the at-risk groups through GroupingUtils. It then
 * builds one Group per record with its level vector, the entropy stored in born for that level,
 * and a density: the count divided by the size of the domain the record's fields cover. Groups are
 * sorted by density, highest first. satCheck reports how much of the total count sits in groups of
 * at least a given size, and encode picks the highest-entropy group that matches a record.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.IHierarchicalField;
import com.ibm.research.time_series.ml.clustering.lattice.utils.GroupingUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LatticeGroupingModel implements Serializable {
	private static final long serialVersionUID = 6760600058289671761L;
	public static class Group implements Serializable {
		private static final long serialVersionUID = -4878969814096665421L;
		public final int[] level;
        public final Record record;
        public final Aggregatable aggregate;
        public final double entropy, density;
        public Group(int[] level, Record record, Aggregatable aggregate, double entropy, double density) {
            this.level = level;
            this.record = record;
            this.aggregate = aggregate;
            this.entropy = entropy;
            this.density = density;
        }
        @Override
        public String toString() {
            return record.toString() + " " + Arrays.toString(level) + " " + "Entropy: " + Double.toString(entropy) + " Density: " + Double.toString(density) + " Aggregate: " + aggregate;
        }
    }
    public final List<Group> groups;
    public LatticeGroupingModel(Map<Node, Double> born, Map<Record, Aggregatable> atRisk, double mergeThr) {
        // A negative mergeThr skips merging and uses the at-risk map as it is.
        Map<Record, Aggregatable> groupData = (mergeThr >= 0) ? GroupingUtils.mergeGroups(atRisk, mergeThr) : atRisk;  
        groups = new ArrayList<LatticeGroupingModel.Group>();
        groupData.forEach((record, aggregate) -> {
            // The domain size is the product of each field type's volume at its current level.
            // Example: volumes 4 and 10 give 40, so a count of 8 yields density 0.2.
            double domain = 1;
            for (IHierarchicalField<?> f : record) {
                domain *= f.getFieldType().volume(f.getCurrLevel());
            }
            int[] level = new int[record.size()];
            for (int ii = 0; ii < record.size(); ii++)
                level[ii] = record.get(ii).getCurrLevel();
            // born needs an entry for every record's level vector; a missing one returns null, and
            // unboxing it into a double throws NullPointerException.
            double entropy = born.get(new Node(level));
            groups.add(new Group(level, record, aggregate, entropy, aggregate.getCount() / domain));
        });
        // Reversing the ascending density comparator puts the densest groups first in the list.
        Comparator<Group> comparator = Comparator.comparingDouble(g -> g.density);
        groups.sort(comparator.reversed());
    }
    @Override
    public String toString() {
        return groups.toString();
    }
    
    public double satCheck(int kThr) {
        long sum = 0, satisfied = 0;
        for (Group g : groups) {
            sum += g.aggregate.getCount();
            if (g.aggregate.getCount() >= kThr)
                satisfied += g.aggregate.getCount();
        }
        // The fraction of all counted items that sit in groups whose count reaches kThr. Example:
        // groups of 5 and 2 with kThr 3 give 5/7. With no groups, or a zero total, the division is
        // 0/0 and the result is NaN.
        return 1.0 * satisfied / sum;
    }
    
    public Record encode(Record r)
    {
    	// Starting at -1 lets the first matching group win as long as its entropy is above -1.
    	double nEntropy = -1;
    	Record rEncoded = null;
    	Node nBest = null;
    	for(Group g : groups)
    	{
    		Node n = new Node(g.level);
    		Record rEncode = GroupingUtils.encode(r, g.level);
    		Record rGroup = g.record;
    		// A group matches when the record, coarsened to that group's levels, equals the
    		// group's record.
    		if(!rEncode.equals(rGroup))
    			continue;

    		// On an entropy tie, the current best node is compared with the new one. Greater means
    		// nBest is at least as high in every dimension and higher in one, so the finer new
    		// node replaces it. Incomparable or equal nodes keep the earlier choice.
    		if(g.entropy == nEntropy && nBest != null)
    		{
    			NodeCompare nc = nBest.compare(n);
    			if(nc.equals(NodeCompare.Greater))
    			{
    				nBest = n;
    				rEncoded = rEncode;
    			}	
    		}
    		else if(g.entropy > nEntropy)
    		{
    			nEntropy = g.entropy;
    			rEncoded = rEncode;
    			nBest = n;
    		}
    	}
    	if(rEncoded == null)
    	{
    		// Encode data with minimum information default
    		rEncoded = GroupingUtils.encode(r, GroupingUtils.getMaxLevels(r));
    	}
    	return(rEncoded);
    }
}
