/*
 * Mirror of BFSAscending: a breadth-first walk downward via getChildren that drops any node
 * comparing Lesser than a recorded supremum.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.NodeCompare;

import java.util.Iterator;
import java.util.List;

public class BFSDescending extends AbstractQueuedTraversal implements ILatticeTraversal {
	private static final long serialVersionUID = 3767939744097453554L;

	public BFSDescending(Lattice l, Node start) {
		super(l, start);
	}

	@Override
	protected Node getNextNode() {
		Iterator<Node> iter = queue.iterator();
		while (iter.hasNext()) {
			Node node = iter.next();
			boolean valid = true;
			// The node is dequeued before the check, so a pruned node never contributes its
			// children.
			iter.remove();
			for (Node supremum : supremumSet) {
				if (node.compare(supremum).equals(NodeCompare.Lesser)) {
					valid = false;
					break;
				}
			}
			if (valid) {
				List<Node> parents = lattice.getChildren(node);
				if (!parents.isEmpty())
					queue.addAll(parents);
				// Returning right away avoids using the iterator after addAll changed the set.
				return node;
			}
		}
		return null;
	}
}
