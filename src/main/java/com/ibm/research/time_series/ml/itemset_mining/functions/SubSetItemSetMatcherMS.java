package com.ibm.research.time_series.ml.itemset_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.util.HashSet;
import java.util.Set;

/**
 * Like the first-occurrence matcher, but the matched span must also cover at least threshold of
 * the window.
 */
public class SubSetItemSetMatcherMS<T> implements ItemSetMatcher<T> {

    private static final long serialVersionUID = -8804409354038957905L;
    
    private double threshold;

    public SubSetItemSetMatcherMS(double threshold) {
        this.threshold = threshold;
    }

    /**
     * Returns the subset of the window containing unique items from the item set
     * if the proportion of items found in the window represents atleast threshold
     * proportion of the window size, returns null if no such subset is found
     */
    @Override
    public ObservationCollection<T> matches(ItemSet<T> items, ObservationCollection<T> window){
        final Set<T> uniqueItems = new HashSet<>(items);
		final int itemSetSize = uniqueItems.size();
        final TSBuilder tsbuilder = Observations.newBuilder();
        for(Observation<T> observation : window){
            if(!uniqueItems.contains(observation.getValue())) {
                // Non-matching observations are kept only after the first match. The span runs
                // from the first match to the last.
                if(itemSetSize!=uniqueItems.size())
                    tsbuilder.add(observation);
                continue;
            }
            tsbuilder.add(observation);
            uniqueItems.remove(observation.getValue());
            if(uniqueItems.isEmpty()) break;
        }
        ObservationCollection<T> tspan = tsbuilder.result();
        // Example: a window of 10 with a span of 4 observations gives 0.4, accepted for thresholds
        // up to 0.4. An empty window gives 0/0 = NaN, which fails the comparison, so the result is
        // null.
        if(uniqueItems.size() == 0 && (((double)tspan.size())/window.size()) >= threshold) 
            return tspan;
        else
            return null;
    }


    @Override
    public String toString(){
        return "matcher(type=itemset match_threshold="+threshold+" threshold_type=ms)";
    }    
	
}
