/*
 * Holds a time series name and the name of its data source as a plain value pair. equals and
 * hashCode both use the two fields with null-safe checks, so descriptors naming the same source
 * and series match as map keys; the getClass test keeps a subclass instance from equalling a
 * TSDescriptor.
 */
package com.ibm.research.time_series.forecasting.timeseries;

public class TSDescriptor implements ITSDescriptor {
	private static final long serialVersionUID = 7802952559907068159L;

	protected String tsName;
	
	protected String repositorySourceName;
	
	/**
	 * Leaves both names null; per ITSDescriptor, a null data source name means the default source.
	 */
	public TSDescriptor() {
		
	}
	
	public TSDescriptor(String repositorySourceName, String tsName) {
		this.repositorySourceName = repositorySourceName;
		this.tsName = tsName;
	}
	
	/**
	 * Copies both names from any ITSDescriptor, so a descriptor of another class becomes one that
	 * can compare equal to other TSDescriptor instances.
	 */
	public TSDescriptor(ITSDescriptor tsDescriptor) {
		repositorySourceName = tsDescriptor.getDataSourceName();
		tsName = tsDescriptor.getName();
	}
	
	@Override
	public String getName() {
		return tsName;
	}

	@Override
	public String getDataSourceName() {
		return repositorySourceName;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((repositorySourceName == null) ? 0 : repositorySourceName.hashCode());
		result = prime * result + ((tsName == null) ? 0 : tsName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TSDescriptor other = (TSDescriptor) obj;
		if (repositorySourceName == null) {
			if (other.repositorySourceName != null)
				return false;
		} else if (!repositorySourceName.equals(other.repositorySourceName))
			return false;
		if (tsName == null) {
			if (other.tsName != null)
				return false;
		} else if (!tsName.equals(other.tsName))
			return false;
		return true;
	}
	
	public String toString() {
		return "(rep=" + repositorySourceName + ", ts=" + tsName + ")";
	}

}
