/*
 * Adapts a Java SequenceMatcher so Scala code can call it as a Function2. The constructor sets the
 * one wrapped matcher, and both apply and toString delegate to it.
 */
package com.ibm.research.time_series.ml.scala_api.sequence_mining.functions;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSetSequence;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher;

import scala.Function2;
import scala.Option;
import scala.Option$;
import scala.Serializable;

/**
 * Wrapper for treating {@link SequenceMatcher} as a Scala <tt>Function2</tt>.
 * A <tt>null</tt> match from the wrapped matcher becomes <tt>None</tt>.
 */
public class SequenceMatchers$ScalaSequenceMatcher<T>
implements
        Function2<
                    ItemSetSequence<T>,
                    ObservationCollection<ItemSet<T>>,
                Option<ObservationCollection<ItemSet<T>>>>,
        Serializable
{
    /**
     * Option$.apply turns a null match into None and any other result into Some, so Scala callers
     * never see a null match.
     */
    public Option<ObservationCollection<ItemSet<T>>>
    apply(final ItemSetSequence<T> groupItemSetTSequence, final ObservationCollection<ItemSet<T>> itemsetTVisits)
    { return Option$.MODULE$.<ObservationCollection<ItemSet<T>>>apply(jSequenceMatcher.matches(groupItemSetTSequence, itemsetTVisits)); }

    public String toString() { return jSequenceMatcher.toString(); }

    public SequenceMatchers$ScalaSequenceMatcher(SequenceMatcher<T> jSequenceMatcher) { this.jSequenceMatcher = jSequenceMatcher; }

    /**
     * This field is not transient, so serializing the wrapper also serializes the wrapped matcher,
     * which must itself be serializable.
     */
    private final SequenceMatcher<T> jSequenceMatcher;

    public static final long serialVersionUID = -7364530529625066000L;
}
