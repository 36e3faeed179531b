/*
 * Contract for mergeable summaries: combine, compare by divergence, count, create empty, copy.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel;

public interface Aggregatable {
    Aggregatable aggregate(Aggregatable other);
    double divergence(Aggregatable other);
    long getCount();
    Aggregatable empty();
    Aggregatable clone();
}
