/*
 * Searches a lattice of per-dimension levels for a grouping of records in which every cell reaches
 * a count threshold, and prefers the grouping with the highest entropy. The list overloads first
 * merge equal records into per-record aggregates. The map overload then walks the lattice in
 * ascending breadth-first order. For each node it rebuilds a grouping from the original map,
 * coarsening step by step along a chain of lowest-entropy predecessors, and stores that node's
 * entropy in a map shared across the walk. The returned model is built from that entropy map, the
 * chosen grouping and countOverride.
 */
package com.ibm.research.time_series.ml.clustering.lattice.algorithms;

import com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal.BFSAscending;
import com.ibm.research.time_series.ml.clustering.lattice.algorithms.traversal.ILatticeTraversal;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Aggregatable;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.DataRecord;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Histogram;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Lattice;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.LatticeGroupingModel;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Node;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Record;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Sum;
import com.ibm.research.time_series.ml.clustering.lattice.utils.GroupingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LatticeGrouping {
	public LatticeGrouping() {}
	
	public static LatticeGroupingModel learn(List<? extends Record> data, int threshold) {
		return learn(data, threshold, 1);
	}

	public static LatticeGroupingModel learn(List<? extends Record> data, int threshold, double duration) {
		return learn(data, threshold, duration, -1);
	}
	
	/**
	 * The first element decides the aggregate kind for the whole list. So data must be non-empty,
	 * and if it starts with a DataRecord it must contain only DataRecords. Equal records share one
	 * map entry, and each repeat is merged into it with aggregate.
	 */
	public static LatticeGroupingModel learn(List<? extends Record> data, int threshold, double duration, double countOverride) {
		
		Map<Record, Aggregatable> histogram = new HashMap<>();
		if (data.get(0) instanceof DataRecord) {
			data.forEach((r)->histogram.compute(r, (k,v)->{
				if (v == null) {
					return new Histogram<>((((DataRecord)r).getData()), duration);
				} else {
					return v.aggregate(new Histogram<>(((DataRecord)r).getData(), duration));
				}
			}));
		} else {
			data.forEach(r->histogram.compute(r, (k,v)->{
				if (v == null)  
					return new Sum(duration);
				else 
					return v.aggregate(new Sum(duration));
				
			}));
		}
		return learn(histogram, threshold, countOverride);
	}
	
	
	public static LatticeGroupingModel learn(Map<Record, Aggregatable> histogram, int threshold) {
		return learn(histogram, threshold, -1.0);
	}
	
	public static LatticeGroupingModel learn(Map<Record, Aggregatable> histogram, int threshold, double countOverride) {
		
		// An empty map yields null instead of a model.
		if (histogram.isEmpty()) {
			return null;
		}
		Record r = null;
		Iterator<Map.Entry<Record, Aggregatable>> iter;
		if ((iter = histogram.entrySet().iterator()).hasNext()) {
			r = iter.next().getKey(); 
		}

		// Lattice dimensions come from whichever key the iterator returns first, so every record
		// is expected to share that shape.
		int[] maxLevels = GroupingUtils.getMaxLevels(r);
		Lattice latice = new Lattice(maxLevels);
		ILatticeTraversal traversal = new BFSAscending(latice);
		Map<Node, Double> infoGain = new HashMap<>();

		Map<Record, Aggregatable> bestRolledUp = null;
		double bestEntropy = -1;
		
		Map<Record, Aggregatable> lastRolledUp = null;
		while (traversal.hasNext()) {
			Node node = traversal.next();
			Map<Record, Aggregatable> rolledUp = rollUpToNode(histogram, node, infoGain, threshold);
			lastRolledUp = rolledUp;
			double entropy = entropy(rolledUp);
			// This must be stored before later nodes are processed, because minEntropyParent reads
			// these values when rolling up nodes further up the lattice.
			infoGain.put(node, entropy);
			// A grouping qualifies only if every cell has a count of at least threshold. Among
			// qualifying nodes a strictly higher entropy wins, so on a tie the node visited
			// earlier is kept.
			boolean bigEnough = true;
			for (Map.Entry<Record, Aggregatable> e : rolledUp.entrySet()) {
				if (e.getValue().getCount() < threshold) {
					bigEnough = false;
					break;
				} 
			}
			if (bigEnough) {
				if (entropy > bestEntropy) {
					bestEntropy = entropy;
					bestRolledUp = rolledUp;
				}
				traversal.addSupremum(node);
			}
		}
		// When no node qualified, the grouping of the last visited node is used instead.
		if (bestRolledUp == null)
			return new LatticeGroupingModel(infoGain, lastRolledUp, countOverride);
		return new LatticeGroupingModel(infoGain, bestRolledUp, countOverride);
	}

	/**
	 * Computes Shannon entropy in bits over cell counts taken as proportions of the total. For
	 * counts 2 and 2 each pi is 0.5 and the result is 1.0; for counts 3 and 1 it is about 0.811.
	 */
	private static double entropy(Map<Record, Aggregatable> rolledUp) {
		double entropy = 0;
		long count = 0;
		for (Aggregatable v : rolledUp.values()) {
			count += v.getCount();
		}
		for (Aggregatable v : rolledUp.values()) {
			double pi = (double)v.getCount()/(double)count;
			entropy += -pi*(Math.log(pi)/Math.log(2));
		}
		return entropy;
	}

	private static Map<Record, Aggregatable> rollUpToNode(Map<Record, Aggregatable> histogram, Node node, Map<Node, Double> infoGain, int threshold) {
		Node zero = node;
		int[] l = new int[node.level.length];
		Arrays.fill(l, 1);
		Node infimum = new Node(l);
		List<Node> points = new ArrayList<>();
		// Follows minimum-entropy predecessors from node down to the all-ones node, which ends up
		// as the last entry of points.
		while (!zero.equals(infimum)) {
			Node parent = minEntropyParent(infoGain, zero);
			points.add(parent);
			zero = parent;
		}
		// Coarsening runs from the all-ones end back toward node, and each step consumes the
		// previous result. The final step coarsens at node itself.
		for (int i = points.size()-1; i >= 0; i--) {
			histogram = coarsen(histogram, points.get(i), threshold);
		}
		return coarsen(histogram, node, threshold);
	}

	private static Map<Record, Aggregatable> coarsen(Map<Record, Aggregatable> histogram, Node node, int threshold) {
		Map<Record, Aggregatable> newHist = new HashMap<>();
		histogram.forEach((r,c)->{
			// Cells already at threshold keep their original key. Only smaller ones are re-encoded
			// to node's levels and merged.
			if (c.getCount() >= threshold) {
				newHist.put(r,c);
			} else {
				Record newRecord = GroupingUtils.encode(r, node.level);
				newHist.compute(newRecord, (k,v)->{
					if (v == null) {
						// The first small record for a key starts its cell by aggregating with an
						// empty of its own kind.
						return c.aggregate(c.empty());
					} else {
						return v.aggregate(c);
					}
				});
			}
		});
		return newHist;
	}
	
	/**
	 * Tries lowering each coordinate by one, skipping any that would reach zero, and returns the
	 * candidate with the smallest stored entropy. Because of <=, ties go to the later coordinate.
	 * For [2,3] the candidates are [1,3] and [2,2].
	 */
	private static Node minEntropyParent(Map<Node, Double> infoGain, Node node) {
		double val = Double.MAX_VALUE;
		int zero_level[] = new int[node.level.length];
		int tmp[] = new int[node.level.length];
		for (int i = 0; i < zero_level.length; i++) {
			// Resets tmp on each pass so that only one coordinate is lowered per candidate.
			System.arraycopy(node.level, 0, tmp, 0, tmp.length);
			tmp[i] = tmp[i] - 1;
			if (tmp[i] == 0) {
				continue;
			}
			double tmpVal = infoGain.get(new Node(tmp));
			if (tmpVal <= val) {
				val = tmpVal;
				System.arraycopy(tmp, 0, zero_level, 0, tmp.length);
			}
		}
		return new Node(zero_level);
	}
	

}
