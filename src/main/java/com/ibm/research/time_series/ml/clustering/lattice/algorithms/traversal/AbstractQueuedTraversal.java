/*
 * Base for queue-driven traversals. The LinkedHashSet acts as a first-in first-out queue, seeded
 * with the start node, that ignores a node already waiting in it.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;

import java.util.LinkedHashSet;

public abstract class AbstractQueuedTraversal extends AbstractTraversal implements ILatticeTraversal {
	private static final long serialVersionUID = -9174242851629265414L;
	protected final LinkedHashSet<Node> queue = new LinkedHashSet<>();
	
	public AbstractQueuedTraversal(Lattice l, Node start) {
		super(l);
		queue.add(start);
	}

}
