package com.ibm.research.time_series.ml.itemset_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.util.HashSet;
import java.util.Set;

/**
 * The result holds only the first occurrence of each distinct item. Observations in between are
 * never added.
 */
public class SubSetItemSetMatcherPS<T> implements ItemSetMatcher<T> {

    private static final long serialVersionUID = -3408297557736389977L;
    
    private double threshold;

    public SubSetItemSetMatcherPS(double threshold) {
        this.threshold = threshold;
    }

    /**
     * Returns the subset of the window containing unique items from the item set
     * if all items are found and the item set size represents atleast threshold
     * proportion of the window size, returns null if no such subset is found
     */
    @Override
    public ObservationCollection<T> matches(ItemSet<T> items, ObservationCollection<T> window){
		// Checked before scanning, so a window too large for the item set is rejected cheaply.
		// Example: 3 items in a window of 6 gives 0.5. An empty window with items gives infinity,
		// which passes, but the scan then finds nothing.
		if((((double)items.size())/window.size()) < threshold)
        	return null;
        
        final Set<T> uniqueItems = new HashSet<>(items);
        final TSBuilder tsbuilder = Observations.newBuilder();
        for(Observation<T> observation : window){
            // Unlike MS, non-matching observations are skipped entirely.
            if(!uniqueItems.contains(observation.getValue())) continue;
            tsbuilder.add(observation);
            uniqueItems.remove(observation.getValue());
            if(uniqueItems.isEmpty()) break;
        }

        if(uniqueItems.size() == 0)
            return tsbuilder.result();
        else
            return null;
    }
    
    @Override
    public String toString(){
        return "matcher(type=itemset match_threshold="+threshold+" threshold_type=ps)";
    }
}
