/*
 * Breadth-first walk upward from the start node. It returns nodes in queue order and enqueues the
 * getParents results of each node it returns.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.NodeCompare;

import java.util.Iterator;
import java.util.List;

public class BFSAscending extends AbstractQueuedTraversal implements ILatticeTraversal {
	private static final long serialVersionUID = 5213005473146305653L;

	public BFSAscending(Lattice l, Node start) {
		super(l, start);
	}

	public BFSAscending(Lattice l) {
		this(l, new Node(l.getNumDim()));
	}

	@Override
	protected Node getNextNode() {
		Iterator<Node> iter = queue.iterator();
		while (iter.hasNext()) {
			Node node = iter.next();
			boolean valid = true;
			// The node is dequeued before the check, so a node above any infimum is dropped and
			// nothing is enqueued through it.
			iter.remove();
			for (Node infimum : infimumSet) {
				if (node.compare(infimum).equals(NodeCompare.Greater)) {
					valid = false;
					break;
				}
			}
			if (valid) {
				List<Node> children = lattice.getParents(node);
				if (!children.isEmpty()) 
					queue.addAll(children);
				// Returning right after addAll keeps the iterator from being used on the modified
				// set.
				return node;
			}
		}
		return null;
	}
}
