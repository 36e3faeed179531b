/*
 * Picks lattice nodes in three tiers. It first binary-searches along an open path, then releases
 * new paths from the parents of heap nodes, and otherwise sweeps the queue level by level. Every
 * returned node is taken from a path built by findPath. low, high and lastReleasedNode carry the
 * search between calls, so infimums added between calls steer it. isInBounds gates each release,
 * rejecting nodes at or above an infimum or at or below a supremum.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.NodeCompare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class FlashTraversal extends AbstractQueuedTraversal implements ILatticeTraversal {
	private static final long serialVersionUID = 1204754820484084947L;
	/**
	 * Holds nodes passed over during the binary search, ordered by NodeComparator.
	 */
	private MinHeap<Node> heap;
	private List<Node> path;
	/**
	 * Remaining parents of the last popped heap node; releaseFromList removes entries as it checks
	 * them.
	 */
	private List<Node> heapParentList;
	/**
	 * Collects the parents of the current queue level and becomes the queue once the queue is
	 * drained.
	 */
	private LinkedHashSet<Node> tQueue;

	Node lastReleasedNode = null;
	/**
	 * Bounds of the binary search over path; MAX_VALUE and MIN_VALUE mean no search is open.
	 */
	int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
	
	public FlashTraversal(Lattice l, Node start) {
		super(l, start);
		this.heap = new MinHeap<Node>(new NodeComparator());
		this.path = new ArrayList<Node>();
		this.heapParentList = new ArrayList<Node>();
		this.tQueue = new LinkedHashSet<>();
	}
	
	public FlashTraversal(Lattice l) {
		this(l, new Node(l.getNumDim()));
	}
	
	@Override
	protected Node getNextNode() {
		
		//Check if path is empty or some special case is still open
		if (!this.path.isEmpty()) {
			// Example with a three-node path: low is 0, high is 2 and path[1] was released. If
			// path[1] became an infimum, high drops to 0 and path[0] is released. Otherwise
			// path[1] goes on the heap, low rises to 2 and path[2] is released. The next call then
			// finds low equal to high and flushes the path.
			if (this.low < this.high) {
				//Binary search on the path: move to the lower half if the last released node became an infimum
				if (this.lastReleasedNode != null ? this.infimumSet.contains(this.lastReleasedNode) : false) {
					this.high = Math.floorDiv(this.low + this.high, 2) - 1;
				} else {
					this.heap.insert(this.lastReleasedNode);
					this.low = Math.floorDiv(this.low + this.high, 2) + 1;
				}
				
				this.lastReleasedNode = this.path.get(Math.floorDiv(this.low + this.high, 2));
				return this.lastReleasedNode;
			} else {
				//Flush the path if both pointers meet
				this.path.clear();
				this.low = Integer.MAX_VALUE;
				this.high = Integer.MIN_VALUE;
			}
		}
		
		//Check if a node from heap is released
		Node next = null;
		
		// releaseFromList empties the list when it finds nothing, so this loop runs at most once.
		while (!this.heapParentList.isEmpty() && next == null) {
			if ((next = this.releaseFromList(this.heapParentList)) != null) {
				return next;
			}
		}
		
		while (this.heap.getSize() != 0 && next == null) {
			Node tmp = this.heap.pop();
			this.heapParentList = this.lattice.getParents(tmp);
			if ((next = this.releaseFromList(this.heapParentList)) != null) {
				return next;
			}
		}
		
		//If not, release from the queue
		boolean nextExists = true;
		next = null;		
		
		while (nextExists) {
			Iterator<Node> iter = this.queue.iterator();
			while (iter.hasNext()) {
				Node node = iter.next();
				iter.remove();
				List<Node> parents = this.lattice.getParents(node);
				if (!parents.isEmpty()) {
					this.tQueue = this.insertToTempQueue(this.tQueue, parents);
				}
				// Parents are collected even when node itself is out of bounds, so the sweep keeps
				// climbing past excluded nodes.
				if (this.isInBounds(node)) {
					List<Node> tmp = new ArrayList<>();
					tmp.add(node);
					if ((next = this.releaseFromList(tmp)) != null) {
						break;
					}
				}
			}
			if (next != null) {
				// When the current level is spent, the collected next level is moved in before
				// returning so the next sweep resumes there.
				if (!this.tQueue.isEmpty() && this.queue.isEmpty()) {
					this.queue.addAll(this.tQueue);
					this.tQueue = new LinkedHashSet<>();
				}
				return next;
			}
			// Stops when a full pass finds nothing and no next level was collected.
			if (this.tQueue.isEmpty()) {
				nextExists = false;
			} else if (!this.tQueue.isEmpty() && this.queue.isEmpty()) {
				this.queue.addAll(this.tQueue);
				this.tQueue = new LinkedHashSet<>();
			}
		}
		
		return null; //Return null if next does not exist
	}
	
	public LinkedHashSet<Node> insertToTempQueue(LinkedHashSet<Node> queue, List<Node> nodes){
		queue.addAll(nodes);
		return queue;
	}
	
	/**
	 * Removes each entry it inspects, so the caller's list shrinks. The first in-bounds entry
	 * starts a new path, and the midpoint of that path is released.
	 */
	private Node releaseFromList(List<Node> list) {
		Iterator<Node> iter = list.iterator();
		while (iter.hasNext()) {
			Node tmp = iter.next();
			iter.remove();
			if (isInBounds(tmp)) {
				this.findPath(tmp);
				if (!this.path.isEmpty()) {
					this.low = 0;
					this.high = this.path.size() - 1;
					this.lastReleasedNode = this.path.get(Math.floorDiv(this.low + this.high, 2));
					return this.lastReleasedNode;
				}
			}
		}
		return null;
	}
	
	/**
	 * Climbs from node through the first in-bounds parent at each step; the loop ends once a step
	 * leaves node unchanged. For a node A whose only in-bounds parent B has no in-bounds parent,
	 * path becomes [A, B].
	 */
	public void findPath(Node node) {
		
		this.path = new ArrayList<Node>();
		while (this.path.isEmpty() || !this.path.get(this.path.size() -1).equals(node)) {
			this.path.add(node);
			List<Node> parents = this.lattice.getParents(node);
			for (Node n: parents) {
				if (isInBounds(n)) {
					node =  n;
					break;
				}
			}
		}
	}
	
	private boolean isInBounds(Node node) {
		for (Node n : infimumSet) {
			if (node.compare(n).equals(NodeCompare.Greater) || node.compare(n).equals(NodeCompare.Equals)) {
				return false;
			}
		}
		for (Node n : supremumSet) {
			if (node.compare(n).equals(NodeCompare.Lesser) || node.compare(n).equals(NodeCompare.Equals)) {
				return false;
			}
		}
	
		return true;
	}
	
	private class NodeComparator implements Serializable, Comparator {
		private static final long serialVersionUID = -4373380696728105406L;

		@Override
		public int compare(Object o1, Object o2) {
			Node n1 = (Node)o1;
			Node n2 = (Node)o2;

			int nl1 = n1.getNodeLevel();
			int nl2 = n2.getNodeLevel();
			
			return nl1 - nl2;
		}
		
	}

}
