/*
 * Generalizes a delimiter-joined path by trimming its rightmost segment once per level step. Level
 * 1 is the full string. encode returns a new object holding the shortened prefix and the requested
 * level, or this same object when no coarsening is needed.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;

public class HierarchicalDelimitedString extends AbstractHierarchicalField<String>{

	private static final long serialVersionUID = 1558637395263219001L;
	
	private IHierarchicalType type;
	private String delimiter;

	public HierarchicalDelimitedString(final String value, final String delimiter, final IHierarchicalType type){
		this(value, delimiter, 1, type);
	}
	
	private HierarchicalDelimitedString( final String value, final String delimiter, final int num , final IHierarchicalType type){
		super(value, num);
		this.delimiter = delimiter;
		this.type = type;
	}
	
	@Override
	public IHierarchicalType getFieldType() {
		return this.type;
	}

	@Override
	public IHierarchicalField<String> encode(int level) {
		// Requests at or below the current level return this exact instance unchanged.
		if ((this.getCurrLevel() >= level)) {
			return this;
		}
		
		String cur = this.value;
		for (int i = this.getCurrLevel(); i < level; i++) {
			int idx = 0;
			// lastIndexOf matches the delimiter literally, not as a regex. With "|", encoding
			// "a|b|c" from level 1 to level 3 gives "a|b" and then "a". Encoding to level 4 finds
			// no delimiter on the third pass and yields "*".
			if ((idx = cur.lastIndexOf(this.delimiter)) < 0) {
				cur = "*";
				break;
			} else 
				cur = cur.substring(0, idx);
		}
		return new HierarchicalDelimitedString(cur, this.delimiter, level, this.type);
	}
	
	@Override
	public boolean equals(Object obj){
		if (obj == null){
			return false;
		}
		if(this == obj){
			return true;
		}
		if( !(obj instanceof HierarchicalDelimitedString)){
			return false;
		}
		HierarchicalDelimitedString ipObj = (HierarchicalDelimitedString)obj;
		
		if ( this.value.equals(ipObj.value) && this.currentLevel == ipObj.currentLevel){
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode(){
		return this.value.hashCode();
	}
	
	@Override
	public String toString() {
		return this.value;
	}

}
