/*
 * Adapts a Java ItemSetMatcher to a serializable Scala Function2 that takes a pattern and data and
 * returns the matched observations as an Option. Application, toString and the curried and tupled
 * forms all go through the wrapped matcher or the Function2 trait.
 */
package com.ibm.research.time_series.ml.scala_api.itemset_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.itemset_mining.functions.ItemSetMatcher;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import scala.Function1;
import scala.Function2;
import scala.Option;
import scala.Option$;
import scala.Serializable;
import scala.Tuple2;

public class ItemSetMatchers$ScalaItemSetMatcher<ITEM> implements Function2<ItemSet<ITEM>, ObservationCollection<ITEM>, Option<ObservationCollection<ITEM>>>, Serializable {
    public static final long serialVersionUID = 3636510918631360833L;
    /**
     * Java matcher to which every apply call and toString is delegated.
     */
    private final ItemSetMatcher<ITEM> jMatcher;

    public Function1<ItemSet<ITEM>, Function1<ObservationCollection<ITEM>, Option<ObservationCollection<ITEM>>>> curried() {
        // Uses the Function2 trait's default, so the curried form still ends in apply.
        return Function2.super.curried();
    }

    public Function1<Tuple2<ItemSet<ITEM>, ObservationCollection<ITEM>>, Option<ObservationCollection<ITEM>>> tupled() {
        return Function2.super.tupled();
    }

    public Option<ObservationCollection<ITEM>> apply(final ItemSet<ITEM> pattern, final ObservationCollection<ITEM> data) {
        // Option.apply turns a null result from matches into None and anything else into Some.
        return (Option) Option$.MODULE$.apply((Object)this.jMatcher.matches(pattern, data));
    }

    public String toString() {
        return this.jMatcher.toString();
    }

    public ItemSetMatchers$ScalaItemSetMatcher(final ItemSetMatcher<ITEM> jMatcher) {
        this.jMatcher = jMatcher;
        // Runs the Function2 trait's initialization for this instance after the matcher is stored.
        Function2.$init$((Function2)this);
    }
}
