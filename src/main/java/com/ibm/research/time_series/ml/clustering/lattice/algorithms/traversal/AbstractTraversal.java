/*
 * Implements the iterator side of ILatticeTraversal on top of a subclass's getNextNode. It also
 * holds the infimum and supremum sets that subclasses use to prune.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;

import java.util.HashSet;

public abstract class AbstractTraversal implements ILatticeTraversal {
	private static final long serialVersionUID = -4704070180250379361L;
	protected final Lattice lattice;
	protected final HashSet<Node> infimumSet;
	protected final HashSet<Node> supremumSet;
	
	Node nextNode = null;

	public AbstractTraversal(Lattice l) {
		this.lattice = l;
		this.infimumSet = new HashSet<Node>();
		this.supremumSet = new HashSet<Node>();
	}

	protected abstract Node getNextNode();

	@Override
	public boolean hasNext() {
		// hasNext advances the traversal and caches the node. Calling it twice without next
		// overwrites the first cached node, so callers should pair each hasNext with one next.
		nextNode = getNextNode();
		if (nextNode == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public Node next() {
		Node res = null;
		// Without a prior hasNext, next advances the traversal itself and returns null when no
		// node is left.
		if (this.nextNode == null)
			res = getNextNode();
		else {
			res = this.nextNode;
			this.nextNode = null;
		}
		return res;
	}

	@Override
	public boolean addInfimum(Node node) {
		infimumSet.add(node);
		return true;
	}

	@Override
	public boolean addSupremum(Node node) {
		supremumSet.add(node);
		return true;
	}
	
	@Override
	public Lattice getLattice() {
		return lattice;
	}

}
