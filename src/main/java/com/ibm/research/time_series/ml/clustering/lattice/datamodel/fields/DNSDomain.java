package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.DNSDomainType;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;

public class DNSDomain extends AbstractHierarchicalField<String>{
	
	private static final long serialVersionUID = -5754420422158352019L;
	
	private String topLevelDomName = "";
	private String secondLevelDomName = "";
	
	public final static String NULL_DNS = "*";
	
	private IHierarchicalType type;

	/**
	 * <p>Creating a DNS object always starts from the most detailed level.</p>
	 * <p>E.g., when given a.bc.de, will use the substring after the second last
	 * "." character, i.e., bc.de, as the object.</p>
	 * @param domName The string representation of domain name
	 */
	public DNSDomain(String domName){
		super(domName, START_LEVEL);
		// Java's split drops trailing empty tokens, so an input made only of dots gives no tokens
		// and becomes the wildcard at level 3.
		String[] tokens = domName.split("\\.");
		// Level 1 is "second.top", level 2 is "top", level 3 is "*"; for example "a.bc.de" starts
		// as "bc.de" at level 1.
		switch(tokens.length){
		// A single label has no second-level part, so it starts at level 2 and secondLevelDomName
		// stays empty.
		case 1:
			// only .com or .cn given
			this.topLevelDomName = tokens[tokens.length - 1];
			this.value = tokens[tokens.length - 1];
			this.currentLevel = 2;
			break;
		case 0:
			this.value = NULL_DNS;
			this.currentLevel = 3;
			break;
		default:
			// at least one "." 
			this.topLevelDomName = tokens[tokens.length - 1];
			this.secondLevelDomName = tokens[tokens.length - 2];
			this.value = tokens[tokens.length - 2] + "." + tokens[tokens.length - 1];
			this.currentLevel = 1;
		}
		this.type = DNSDomainType.getInstance();
	}
	
	private DNSDomain(String topLevDomName, String secondLevDomName, String value, int currLevel){
		super(value, currLevel);
		this.topLevelDomName = topLevDomName;
		this.secondLevelDomName = secondLevDomName;		
		this.type = DNSDomainType.getInstance();
	}

	@Override
	public IHierarchicalType getFieldType() {
		return this.type;
	}

	@Override
	public IHierarchicalField<String> encode(int level) {
		// the DNS object depends on the level, instead of the last current level
		switch(level){
		case 1:
			return new DNSDomain(this.topLevelDomName, this.secondLevelDomName, this.secondLevelDomName + "." + this.topLevelDomName, level);
		case 2:
			return new DNSDomain(this.topLevelDomName, this.secondLevelDomName, this.topLevelDomName, level);
		default:
			return new DNSDomain(this.topLevelDomName, this.secondLevelDomName, NULL_DNS, level);
		}
	}

	@Override
	public String toString() {
		return this.value;
	}
	
	@Override
	public int hashCode(){
		return this.value.hashCode();
	}
	
	@Override
	public boolean equals(Object obj){
		if (obj == null){
			return false;
		}
		if (this == obj){
			return true;
		}
		if( !(obj instanceof DNSDomain)){
			return false;
		}
		DNSDomain dns = (DNSDomain)obj;
		// Level is part of equality; hashCode uses only value, which equal objects share.
		if ( this.value.equals(dns.value) && this.currentLevel == dns.currentLevel){
			return true;
		}
		return false;
	}

}
