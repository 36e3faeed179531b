package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;

import java.util.ArrayList;

/**
 * This class implements the hierarchy for any string by masking characters with "*" depending on the level.
 */
public class GenericString extends AbstractHierarchicalField<String> {

	private static final long serialVersionUID = -675869822916684753L;
	
	/** Keeps track of the original value */
	private String orig_value;
	
	private IHierarchicalType type;

	private GenericString(String orig, String encoded, int level, IHierarchicalType type){		
		super(encoded, level);
		this.orig_value = orig;
		this.type = type;
	}

	@Override
	public IHierarchicalType getFieldType() {
		return this.type;
	}

	/**
	 * Masks characters of the original value according to the combination selected by the level.
	 */
	@Override
	public GenericString encode(int level) {
		String encoded = "";
		if (level <= 0) {
			// no masking
			return new GenericString(orig_value, orig_value, level, this.type);
		}
		// An instance with no recorded original takes its current value as the original.
		if (orig_value == null)
			orig_value = value;
		int origLen = orig_value.length();

		// compute number of possible elements for each k
		ArrayList<Integer> sum_till_now = new ArrayList<Integer>();
		int num_k_elements = 1;
		for (int k = 1; k <= origLen; k++) {
			// Running binomial C(n,k) = C(n,k-1)*(n-k+1)/k; multiplying before dividing keeps the
			// division exact. For n=3 the list is [3,3,1].
			num_k_elements = num_k_elements * (origLen - k + 1) / k;
			sum_till_now.add(num_k_elements);
		}
		int num_of_k_elements = 0;
		int num_of_k_minus_1_elements = 0;
		int min_num_of_matches = 0;
		int combPos = 0;

		// Levels run through the groups in order: levels 1..n mask one character, the next C(n,2)
		// mask two, up to level 2^n-1 masking all. For "abc": 1 "ab*", 2 "a*c", 3 "*bc", 4 "a**",
		// 7 "***".
		for (int i = 0; i < sum_till_now.size(); i++) {
			num_of_k_elements += sum_till_now.get(i);
			if (num_of_k_elements >= level) {
				// this level provides the answer
				min_num_of_matches = i; // index also contains number of matches

				// ASSERT level - num_of_k_minus_1_elements - 1 >= 0
				combPos = level - num_of_k_minus_1_elements - 1;
				break;
			}
			num_of_k_minus_1_elements = num_of_k_elements;

		}
		int matchMask = maskForCombination(min_num_of_matches, combPos);
		// construct the prefix for k match
		for (int i = 0; i < origLen; i++) {
			int interim = 0;
			if ((interim = (matchMask >> (origLen - i - 1)) & 1) > 0) {
				encoded = encoded + orig_value.charAt(i);
			} else
				encoded = encoded + "*";
		}
		return new GenericString(orig_value, encoded, level, this.type);
	}
	
	@Override
	public boolean equals(Object obj){
		if (obj == null){
			return false;
		}
		if(this == obj){
			return true;
		}
		if( !(obj instanceof GenericString)){
			return false;
		}
		GenericString genString = (GenericString)obj;
		// Only the masked string is compared; level is ignored.
		return this.value.equals(genString.value);
	}
	
	@Override
	public int hashCode(){
		return this.value.hashCode();
	}

	// This method finds the value of the Mask bits to be set for a particular
	// number of * and combination number to look at
	private int maskForCombination(int num_matches, int comb_pos) {
		int origLen = orig_value.length();
		int M = 0;
		// number of ones to recollect
		int num_ones = origLen - num_matches - 1;
		int index_combination = 0;
		for (int pos = 0; pos < origLen; pos++) {
			int num_combs_possible = 1;
			// num of comb possible
			int numerator = origLen - pos - 1;
			for (int i = 1; i <= num_ones - 1; i++)
				num_combs_possible = (numerator - i + 1) * num_combs_possible / i;

			if ((index_combination + num_combs_possible) > comb_pos) {
				if (num_ones > 0) {
					M += Math.pow(2, origLen - pos - 1);
					num_ones--;
				}
			} else {
				index_combination += num_combs_possible;
			}
			if (num_ones == 0)
				break;
		}
		return M;
	}
}
