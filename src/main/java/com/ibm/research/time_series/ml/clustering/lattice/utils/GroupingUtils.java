package com.ibm.research.time_series.ml.clustering.lattice.utils;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Aggregatable;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.Record;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields.IHierarchicalField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility functions for hierarchical grouping
 *
 */
public class GroupingUtils {
	
	/**
	 * Encodes the fields of a record to the specified level.
	 * @param rec The record to encode
	 * @param levels The levels to encode each field
	 * @return The encoded record
	 */
	public static Record encode(Record rec, int[] levels) {
		// levels must have at least rec.size() entries, indexed like the fields; each field is
		// encoded at its own levels[f].
		Record encodedRec = new Record();
		for(int f = 0; f < rec.size(); f++)
			encodedRec.add(rec.get(f).encode(levels[f]));
		return encodedRec;
	}
	
	/**
	 * Returns the full height (i.e. total number of levels) for each hierarchical field of the record.
	 * @param rec The required record
	 * @return an array of hierarchical levels for the fields of the record
	 */
	public static int[] getMaxLevels(Record rec) {
		// Entry f holds the number of levels of field f's type, so the result can be passed to
		// encode to keep every field at full height.
		int[] levels = new int[rec.size()];
		for(int f = 0; f < rec.size(); f++)
			levels[f] = rec.get(f).getFieldType().numLevels();
		return levels;
	}
	
	/**
	 * Calculates the number of levels between the first and the second record, considering the hierarchical fields
	 * @param rec1 The first record
	 * @param rec2 The second record
	 * @return Returns Integer.MAX_VALUE if the two records are disjoint. Otherwise returns the cumulative number of levels in the rec2 that are 
	 * lower than the level of rec1
	 */
	private static int levelDistance(Record rec1, Record rec2) {
		// A finite distance means rec2 is equal to or above rec1 on every field; for example,
		// field levels {0,1} against {2,1} give 2.
		int distance = 0;
		// type safety
		if(rec1.size() != rec2.size())
			return Integer.MAX_VALUE;
		for(int f = 0; f < rec1.size(); f++) {
			// Fields are compared by the runtime class of their type, so same-named types of
			// different classes count as disjoint.
			if(rec1.get(f).getFieldType().getClass() != rec2.get(f).getFieldType().getClass())
				return Integer.MAX_VALUE;
			// if rec1 is at lower or equal level according to f-th field
			if(rec1.get(f).getCurrLevel() <= rec2.get(f).getCurrLevel()) {
				// encode rec1 at the f-field level of rec2
				IHierarchicalField encoded = rec1.get(f).encode(rec2.get(f).getCurrLevel());
				// if the encoded field is not the same as the one in rec2, then the two records are disjoint
				if(!encoded.equals(rec2.get(f)))
					return Integer.MAX_VALUE;
				// update the total level distance
				distance += rec2.get(f).getCurrLevel() - rec1.get(f).getCurrLevel();
			} else {
				// rec2 is at lower level than rec1 for the current field, thus the two are disjoint
				return Integer.MAX_VALUE;
			}
		}
		return distance;
	}
	
	/**
	 * Group records that can be aggregated at a parent node of the lattice hierarchy.
	 * 
	 * @param groups The set of groups
	 * @param threshold The divergence threshold for aggregating two compatible elements in the base lattice 
	 * @return A new set of grouped elements
	 */
	public static Map<Record, Aggregatable> mergeGroups(Map<Record, Aggregatable> groups, double threshold) {
		
		// The caller's map is only read; each pass builds a new map, and a pass with nothing to
		// merge returns the current map as it is.
		Map<Record, Aggregatable> gathered = groups;
		
		boolean finish = false;
		while(!finish) {
			
			// build a temporary map of mergeable groups, aggregate on the fly their elements and return the result
			Map<Record, Aggregatable> newGathered = new HashMap<>();
			
			// Indices into this list are the element ids used in canBeMerged for the whole pass.
			List<Entry<Record, Aggregatable>> gatheredList = new LinkedList<>(gathered.entrySet());
			// for each pair of records (r1, r2) compute their mergeability
			Map<Integer, List<int[]>> canBeMerged = new HashMap<>();
			for(int l = 0; l < gatheredList.size(); l++) {
				for(int m = l + 1; m < gatheredList.size(); m++) {
					// the two elements cannot be grouped if the distance between them is greater than the grouping thresholds
					double elementsDist = gatheredList.get(l).getValue().divergence(gatheredList.get(m).getValue());
					// Divergence is tested before the lattice levels, so compatible records that
					// diverge too much are never paired.
					if(elementsDist > threshold)
						continue;
					// if the two records can be aggregated at a compatible parent level, add their pair to the canBeMerged map
					int lev;
					// l is tried first as the child of m; m is tried under l only if that fails,
					// so each pair is recorded at most once.
					if((lev = addMergeCandidate(l, m, gatheredList, canBeMerged)) >= Integer.MAX_VALUE)
						lev = addMergeCandidate(m, l, gatheredList, canBeMerged);
				}
			}
			
			if(canBeMerged.isEmpty())
				return gathered;
			
			// the elements that can be merged are discarded from the output
			for(int g = 0; g < gatheredList.size(); g++)
				if(!canBeMerged.containsKey(g))
					newGathered.put(gatheredList.get(g).getKey(), gatheredList.get(g).getValue());
			
			// canBeMerged is a HashMap, so the order in which children join a shared parent, and
			// which of them pass the divergence check, follows its iteration order.
			canBeMerged.forEach((g,m) -> {
				// select the best merge elements
				int bestSoFar = 0, bestLev = m.get(0)[1];
				if(m.size() > 1) {
					for(int i = 0; i < m.size(); i++)
						if(m.get(i)[1] < bestLev) {
							bestLev = m.get(i)[1];
							bestSoFar = i;
						}
				}
				// aggregate the g-th element with the selected one
				int mEl = m.get(bestSoFar)[0];
				AtomicBoolean shouldDiscard = new AtomicBoolean(true);
				// The first child to reach a parent aggregates with the parent's value; later ones
				// join the accumulated group only within the threshold.
				newGathered.compute(gatheredList.get(mEl).getKey(), (newKey,newGroup) -> {
					if(newGroup == null)
						newGroup = gatheredList.get(mEl).getValue().aggregate(gatheredList.get(g).getValue());
					else {
						// make sure the aggregation is really intention preserving
						double divergence = gatheredList.get(g).getValue().divergence(newGroup);
						if(divergence > threshold)
							shouldDiscard.set(false);
						else newGroup = newGroup.aggregate(gatheredList.get(g).getValue());
					}
					return newGroup;
				});
				// the temporary element cannot aggregate with the current record
				if(!shouldDiscard.get())
					newGathered.put(gatheredList.get(g).getKey(), gatheredList.get(g).getValue());
			});
			
			// The loop ends when a pass merges nothing away or fewer than two groups remain
			if(newGathered.size() == gathered.size() || newGathered.size() < 2)
				finish = true;
			gathered = newGathered;
		} 
		
		return gathered;
	}
	
	/**
	 * Adds element j from list to the aggregation candidates of element i, if i can be encoded at the levels of j
	 * @param i The index of the element receiving a new compatible merging element
	 * @param j The index of the compatible element
	 * @param list The list containing all the elements to be merged
	 * @param mergeCandidates The mapping of i to its j candidates being added
	 * @return the level distance from element i to element j, or Integer.MAX_VALUE if
	 * i cannot be aggregated to j at higher levels
	 */
	private static int addMergeCandidate(int i, int j, List<Entry<Record, Aggregatable>> list, Map<Integer, List<int[]>> mergeCandidates) {
		int lev;
		// Each candidate is stored as {index of j, level distance}.
		if((lev = GroupingUtils.levelDistance(list.get(i).getKey(), list.get(j).getKey())) < Integer.MAX_VALUE) {
			int[] elements = new int[]{j, lev}; 
			mergeCandidates.compute(i, (g,m) -> {
				if(m == null)
					m = new ArrayList<>();
				m.add(elements);
				return m;
			});
		}
		// Integer.MAX_VALUE signals incompatibility; the caller tests for it with >=.
		return lev;
	}
}
