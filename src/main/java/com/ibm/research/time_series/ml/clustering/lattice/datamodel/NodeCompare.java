package com.ibm.research.time_series.ml.clustering.lattice.datamodel;

/*
*
* Used to determine the relationship of one Node to another in a multidimensional lattice
*
* */
public enum NodeCompare {
    /**
     * For a.compare(b), Greater means a is >= b in every dimension and not equal to it.
     */
    Greater,
    Lesser,
    Equals,
    Incomparable
}
