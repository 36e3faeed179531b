/*
 * Base for depth-first traversals. It holds a stack seeded with the start node and a set of nodes
 * already returned, which subclasses fill and check through isVisited before pushing.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;

import java.util.HashSet;
import java.util.Stack;

public abstract class AbstractDFSTraversal extends AbstractTraversal {
	private static final long serialVersionUID = 4322616564856617927L;
	protected Stack<Node> stack;
	protected HashSet<Node> visitedSet = new HashSet<>();

	public AbstractDFSTraversal(Lattice l, Node start) {
		super(l);
		this.stack = new Stack<>();
		stack.add(start);
	}
	
	public boolean isVisited(Node node) {
		if (this.visitedSet.contains(node)) {
			return true;
		}
		return false;
	}
}
