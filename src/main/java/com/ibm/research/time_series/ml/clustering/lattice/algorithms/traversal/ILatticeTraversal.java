/*
 * Serializable iterator over lattice nodes whose callers can register infimum and supremum nodes
 * during the walk to bound which nodes come next.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;

import java.io.Serializable;

public interface ILatticeTraversal extends Serializable {	
	public boolean hasNext();
	public Node next();
	public boolean addInfimum(Node node);
	public boolean addSupremum(Node node);
	public Lattice getLattice();
}
