package com.ibm.research.time_series.ml.itemset_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.util.HashSet;
import java.util.Set;

/**
 * The result holds only the matched observations. Non-matching ones between matches are counted in
 * pos but never added.
 */
public class SubSetItemSetMatcherPM<T> implements ItemSetMatcher<T> {

    private static final long serialVersionUID = 9196082768102438623L;
    
    private double threshold;

    public SubSetItemSetMatcherPM(double threshold) {
        this.threshold = threshold;
    }

    /**
     * Returns the subset of the window containing unique items from the item set
     * if the item set size represents atleast threshold proportion of the span
     * from the first to the last matched item, returns null if no such subset is found
     */
    @Override
    public ObservationCollection<T> matches(ItemSet<T> items, ObservationCollection<T> window){
        // pos ends as the length of the span from the first match to the last match, inclusive.
        int pos = 0;
        final Set<T> uniqueItems = new HashSet<>(items);
        final int itemSetSize = uniqueItems.size();
        final TSBuilder tsbuilder = Observations.newBuilder();
        for(Observation<T> observation : window){
            if(!uniqueItems.contains(observation.getValue())) {
                // Non-matching observations count toward the span only after the first match, so
                // leading ones are ignored.
                if(itemSetSize!=uniqueItems.size())
                     pos++;
                continue;
            }
            tsbuilder.add(observation);
            uniqueItems.remove(observation.getValue());
            pos++;
            if(uniqueItems.isEmpty()) break;
        }
        ObservationCollection<T> tspan = tsbuilder.result();
        // Example: 3 items matched over a span of 5 observations gives 3/5 = 0.6. An empty item
        // set leaves pos at 0, giving NaN, so the result is null.
        if(uniqueItems.size() == 0 && ((double)items.size())/pos >= threshold) 
            return tspan;
        else
            return null;
    }
    
    @Override
    public String toString(){
        return "matcher(type=itemset match_threshold="+threshold+" threshold_type=pm)";
    }
}
