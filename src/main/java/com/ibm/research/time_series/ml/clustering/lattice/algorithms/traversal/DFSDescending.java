/*
 * Depth-first walk downward via getChildren, the mirror of DFSAscending, pruning against the
 * supremum set.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.NodeCompare;

import java.util.List;

public class DFSDescending extends AbstractDFSTraversal implements ILatticeTraversal {
	private static final long serialVersionUID = 6275299731681158419L;
	
	public DFSDescending(Lattice l, Node start) {
		super(l, start);
	}

	@Override
	protected Node getNextNode() {
		while (!stack.isEmpty()) {
			Node node = stack.pop();
			boolean valid = true;
			for (Node supremum : supremumSet) {
				if (node.compare(supremum).equals(NodeCompare.Lesser)) {
					valid = false;
					break;
				}
			}
			// A node below some supremum is still returned and marked visited; its children are
			// just not pushed.
			if (valid) {
				List<Node> parents = lattice.getChildren(node);
				for (Node parent : parents) {
					// Children that were already returned are skipped.
					if (!this.isVisited(parent)) {
						stack.push(parent);
					}

				}
			}
			visitedSet.add(node);
			return node;
			
		}
		return null;
	}
}
