/*
 * Stores a dotted IPv4 address as a long, with the four octets packed from high to low, and
 * generalizes it by zeroing low octets. Level 1 keeps all four octets and each higher level clears
 * one more. toString prints only the octets still kept, or "*" at level 5.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;
import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IPAddressType;

public class IPAddressField extends AbstractHierarchicalField<Long>{
	
	@Override
	public IHierarchicalType getFieldType() {		
		return IPAddressType.getInstance();
	}
	
	public IPAddressField(String address){
		super(parseAddress(address), START_LEVEL);
	}
	
	protected IPAddressField(long ip, int level){
		super(ip, level);
	}
	
	private static long parseAddress(String address){
		String[] tokens = address.split("\\.");
		long ipLong = 0;
		
		if(tokens.length != 4){
			throw new IllegalArgumentException("IP address should be of the form a.b.c.d, invalid input "+address);
		}else{
			for (int i = 0; i < 4; i++){
				ipLong = (ipLong << 8) | Integer.parseInt(tokens[i]);
			}
		}
		return ipLong;
	}

	@Override
	public IHierarchicalField<Long> encode(int level) {
		if( (level < 0) || (level > this.getFieldType().numLevels()) ){
			throw new IllegalArgumentException("Level for IP address has to be between 1 and 5");
		}else{
			long val = this.value;			 
			val = (val >> (8*(level-1))) << (8*(level-1));
			return new IPAddressField(val, level);
		}
	}
	
	@Override 
	public String toString(){
		String addressStr = "";
		
		if(this.currentLevel == 5){
			addressStr = "*";
		}else{
			// Emits numLevels() minus currentLevel octets from the high end, then cuts the
			// trailing dot.
			for(int i = 0; i < this.getFieldType().numLevels()-this.currentLevel; i++){
				long numStr = 255 & (this.value >> (8 *(3-i)));
				addressStr = addressStr + Long.toString(numStr) + ".";
			}
			addressStr = addressStr.substring(0, addressStr.length()-1);
		}
		return addressStr;
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		
		if(obj == this){
			return true;
		}
		
		if(!(obj instanceof IPAddressField)){
			return false;
		}
		
		IPAddressField ipObj = (IPAddressField)obj;
		
		if ( this.value.equals(ipObj.value) && this.currentLevel == ipObj.currentLevel){
			return true;
		}
		
		return false;
	}
	

}
