/*
 * Finds the first occurrence of each distinct item of the set in the window and returns the
 * contiguous run of observations from the first matched item through the one that completes the
 * set, or null if any item never appears. For example, items {a,b} over window x a y a b z give a
 * y a b: x is skipped before any match, while y and the repeated a are kept as filler.
 */
package com.ibm.research.time_series.ml.itemset_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

@Deprecated
public class FirstOccurrenceItemSetMatcher<T> implements ItemSetMatcher<T>, Serializable{

    private static final long serialVersionUID = 7109879004382555276L;

    @Override
    public ObservationCollection<T> matches(ItemSet<T> items, ObservationCollection<T> window){
		// Comparing this distinct count with the shrinking set tells whether any item has matched
		// yet, which decides if a non-item observation is kept.
		final int itemSetSize = new HashSet<>(items).size();
        final Set<T> uniqueItems = new HashSet<>(items);
        final TSBuilder tsbuilder = Observations.newBuilder();   
        for(Observation<T> observation : window){
            if(!uniqueItems.contains(observation.getValue())) {
                if(itemSetSize!=uniqueItems.size())
                    tsbuilder.add(observation);
                continue;
            }
            tsbuilder.add(observation);
            uniqueItems.remove(observation.getValue());
            // Stopping here keeps observations after the completing item out of the result.
            if(uniqueItems.isEmpty()) break;
        }

        // A partial match is discarded whole, so callers never see an incomplete span.
        if(uniqueItems.size() == 0)
            return tsbuilder.result();
        else
            return null;
    }
}
