/*
 * Keeps per-key counts as doubles in a HashMap and lets them act as an Aggregatable. Aggregation
 * adds counts key by key into a new histogram. Divergence measures base-2 relative entropy between
 * the two normalized distributions. The count is the truncated sum of all values, and entropy
 * gives the base-2 Shannon entropy of the normalized counts.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Histogram<H> extends HashMap<H, Double> implements Aggregatable {
	private static final long serialVersionUID = 3135336190161122880L;

	public Histogram() {
        super();
    }
    
    public Histogram(H key, Double count) {
        super();
        put(key, count);
    }
    
    public Histogram(Map<H, Double> m) {
        super(m);
    }

	@Override
	public Histogram<H> clone() {
		// Copies every entry into a new map, so later puts on either histogram leave the other
		// unchanged; the key objects themselves are shared.
		Histogram<H> clone = new Histogram<H>();
		for (H key : keySet())
			clone.put(key, get(key));
		return clone;
	}
    
    public double entropy() {
        // The total of all counts turns each count into a probability. Example: counts {a=1, b=1}
        // give sum 2 and probability 0.5 each, for an entropy of 1.0 bit. An empty histogram
        // returns 0, and a key with count 0 makes the term 0 times log(0), which is NaN.
        double sum = 0;
        for (H key : keySet())
            sum += get(key);
        double ent = 0;
        for (H key : keySet()) {
            double prob = 1.0 * get(key) / sum;
            ent += -prob * Math.log(prob) / Math.log(2);
        }
        return ent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Aggregatable aggregate(Aggregatable other) {
        if (!(other instanceof Histogram<?>)) {
            throw new IllegalArgumentException("Histogram object can only be aggregated with another object of type histogram;"
                    + " Found " + other.getClass());
        }
        Histogram<H> hist = (Histogram<H>) other;
        // Starts from a copy of this histogram so neither operand is modified; keys found only in
        // this histogram keep their counts.
        Histogram<H> newHist = new Histogram<H>(this);
        for (H key : hist.keySet()) {
            Double currCount = hist.get(key);
            // newHist holds this histogram's entries, so containsKey here means the key is in
            // both, and the two counts are summed. Example: {a=2} with {a=3, b=1} gives {a=5,
            // b=1}.
            if (newHist.containsKey(key)) {
                currCount += get(key);
            }
            newHist.put(key, currCount);
        }
        return newHist;
    }

    @SuppressWarnings("unchecked")
    @Override
    public double divergence(Aggregatable other) {
        if (!(other instanceof Histogram<?>)) {
            throw new IllegalArgumentException("Divergence of a Histogram object can only be computed with another object of type histogram; Found " + other.getClass());
        }
        Histogram<H> hist = (Histogram<H>) other;
        // Each side is normalized by its own total over the union of keys. A zero probability
        // becomes 1E-8 so that log(p/q) stays finite for a key missing on one side. Example: this
        // {a=1} and other {a=1, b=1} give p(a)=1, q(a)=0.5, contributing 1 bit. For b, p=1E-8 and
        // q=0.5, contributing about -2.6E-7, so the result is just under 1.
        double count1 = this.totalCount();
        double count2 = hist.totalCount();
        // Compute the set of keys from both Histogram objects
        Set<H> keySet = new HashSet<H>();
        keySet.addAll(this.keySet());
        keySet.addAll(hist.keySet());
        // Compute Informational Divergence
        double divergence = 0.0;
        for (H key : keySet) {
            double p = this.containsKey(key) ? (1.0 * this.get(key)) / count1 : 0.0;
            double q = (hist.containsKey(key)) ? (1.0 * hist.get(key)) / count2 : 0.0;
            if (p == 0.0) {
                p += 1E-8;
            }
            if (q == 0.0) {
                q += 1E-8;
            }
            divergence += p * (Math.log(p / q) / Math.log(2));
        }
        return divergence;
    }
    
    @Override
    public long getCount() {
        // The double total is truncated toward zero, so a total of 2.7 counts as 2.
        return (long) totalCount();
    }

    private double totalCount() {
        double count = 0;
        for (double c : this.values()) {
            count += c;
        }
        return count;
    }

    @Override
    public Aggregatable empty() {
        return new Histogram<H>();
    }
    
    @Override
    public String toString() {
        return "Histogram = " + super.toString();
    }

}
