/*
 * Estimates the mutual information, in bits, between two segments of discrete values.
 * reduceSegment walks both segments in lockstep, rejecting them if their sizes or any pair of time
 * ticks differ, and counts how often each x value, each y value and each (x, y) pair occurs; it
 * then sums the plug-in estimate over the pairs that occurred.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.BinaryReducer;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class MutualInformation<T1,T2> extends BinaryReducer<T1,T2,Double> {

	private static final long serialVersionUID = 3000647097091833530L;

	@Override
	public Double reduceSegment(Segment<T1> segment1, Segment<T2> segment2) {
		if (segment1.size() != segment2.size()) {
			throw new TSRuntimeException("Time series are unaligned", new IllegalArgumentException());
		}

		Map<T1, Long> xdist = new HashMap<>();
		Map<T2, Long> ydist = new HashMap<>();
		Map<Pair<T1,T2>, Long> jointdist = new HashMap<>();
		
		Iterator<Observation<T1>> iterator1 = segment1.iterator();
		Iterator<Observation<T2>> iterator2 = segment2.iterator();
		
		// Only iterator1 drives the loop; the size check above is what keeps iterator2 from
		// running out.
		while (iterator1.hasNext()) {
			Observation<T1> obs1 = iterator1.next();
			Observation<T2> obs2 = iterator2.next();
			if (obs1.getTimeTick() != obs2.getTimeTick()) {
				throw new TSRuntimeException("Time series are unaligned", new IllegalArgumentException());
			}
			
			T1 x = obs1.getValue();
			xdist.putIfAbsent(x, 0L);
			xdist.put(x, xdist.get(x) + 1);
			
			T2 y = obs2.getValue();
			ydist.putIfAbsent(y, 0L);
			ydist.put(y, ydist.get(y) + 1);

			Pair<T1, T2> p = new Pair<>(x,y);
			jointdist.putIfAbsent(p, 0L);
			jointdist.put(p, jointdist.get(p)+1);
			
		}

		// compute total for x
		long xtot = xdist.values().stream().mapToLong(l -> l).sum();
		
		// compute total for y
		long ytot = ydist.values().stream().mapToLong(l -> l).sum();
		
		// compute total for the joint
		long jtot = jointdist.values().stream().mapToLong(l -> l).sum();
		
		double mi = 0;
		
		for (T1 xk : xdist.keySet()) {
			for (T2 yk : ydist.keySet()) {
				Pair<T1, T2> jk = new Pair<>(xk, yk);
				// Pairs never observed are skipped, which also keeps a zero probability out of the
				// logarithm.
				if (jointdist.containsKey(jk)) {
					double p1 = 1.0 * xdist.get(xk) / xtot;
					double p2 = 1.0 * ydist.get(yk) / ytot;
					double pj = 1.0 * jointdist.get(jk) / jtot;
					// Adds pj * log2(pj / (p1 * p2)); for x = a,a,b,b against y = c,c,d,d each of
					// the two occurring pairs has pj = 0.5 and p1 = p2 = 0.5, giving 0.5 each and
					// 1 bit in total.
					mi += pj * Math.log(pj / (p1 * p2)) / Math.log(2);
				}
			}
		}
	
		// Empty segments leave every map empty, so the result is 0.
		return mi;
	}

}
