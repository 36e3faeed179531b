package com.ibm.research.time_series.ml.itemset_mining.functions;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.ml.sequence_mining.containers.MatcherThreshold;

public class ItemSetMatchers {

    @Deprecated
    public static<ITEM> ItemSetMatcher<ITEM> firstOccurrence(){
        return new FirstOccurrenceItemSetMatcher<ITEM>();
    }

    
    // Builds a subset matcher; the given value is the acceptance threshold,
    // interpreted according to the matcher threshold type (PM, PS or MS).
    public static<ITEM> ItemSetMatcher<ITEM> subset(double maxDistance, MatcherThreshold matcheThreshold){
        // The threshold meaning depends on the type. MS compares span size to window size, PM
        // compares item count to span length, and PS compares item count to window size.
        switch(matcheThreshold){
            case PM: return new SubSetItemSetMatcherPM<ITEM>(maxDistance);
            case PS: return new SubSetItemSetMatcherPS<ITEM>(maxDistance);
            case MS: return new SubSetItemSetMatcherMS<ITEM>(maxDistance);
        }
        // Reached for any threshold type not handled above.
        throw new TSRuntimeException("Must be one of PM, PS, MS");
    }

    public static<ITEM> ItemSetMatcher<ITEM> subset(){
        // With a PS threshold of 0.0 the ratio check never rejects. This matcher accepts a window
        // whenever every distinct item occurs in it.
        return subset(0.0, MatcherThreshold.PS);
    }

}
