/*
 * Factory for Scala item-set matchers: subset builds the Java subset matcher from a frequency
 * margin and threshold and wraps it as a Scala Function2 returning an Option; MODULE$ holds the
 * singleton.
 */
package com.ibm.research.time_series.ml.scala_api.itemset_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.MatcherThreshold;

import scala.Function2;
import scala.Option;

public final class ItemSetMatchers$ {
    public static ItemSetMatchers$ MODULE$;

    static {
        new ItemSetMatchers$();
    }

    public final<ITEM> Function2<ItemSet<ITEM>, ObservationCollection<ITEM>, Option<ObservationCollection<ITEM>>> subset(double frequencyMargin, MatcherThreshold threshold) {
        // The Java matcher is wrapped so Scala callers can apply it like a function and get None
        // instead of null.
        return (Function2)(new ItemSetMatchers$ScalaItemSetMatcher(com.ibm.research.time_series.ml.itemset_mining.functions.ItemSetMatchers.subset(frequencyMargin, threshold)));
    }

    /**
     * Default frequency margin for subset is 0.0.
     */
    public final<ITEM> double subset$default$1() {
        return 0.0;
    }

    /**
     * Default threshold for subset is MatcherThreshold.PS.
     */
    public final<ITEM> MatcherThreshold subset$default$2() {
        return MatcherThreshold.PS;
    }

    private ItemSetMatchers$() {
        MODULE$ = this;
    }
}
