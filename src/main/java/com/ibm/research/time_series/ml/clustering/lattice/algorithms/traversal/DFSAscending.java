/*
 * Depth-first walk upward via getParents, using the stack and visited set from
 * AbstractDFSTraversal and pruning against the infimum set.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.NodeCompare;

import java.util.List;

public class DFSAscending extends AbstractDFSTraversal implements ILatticeTraversal {
	private static final long serialVersionUID = 7204129162097435956L;

	public DFSAscending(Lattice l, Node start) {
		super(l, start);
	}

	public DFSAscending(Lattice l) {
		this(l, new Node(l.getNumDim()));
	}

	@Override
	protected Node getNextNode() {
		// Each call pops and returns one node, so the loop body runs at most once.
		while (!stack.isEmpty()) {
			Node node = stack.pop();
			boolean valid = true;
			for (Node infimum : infimumSet) {
				if (node.compare(infimum).equals(NodeCompare.Greater)) {
					valid = false;
					break;
				}
			}
			// A node above some infimum is still returned and marked visited; only its successors
			// are not pushed.
			if (valid) {
				List<Node> children = lattice.getParents(node);
				for (Node child : children) {
					// Nodes already returned are not pushed again.
					if (!this.isVisited(child)) {
						stack.push(child);
					}

				}
			}
			visitedSet.add(node);
			return node;

		}
		return null;
	}
}
