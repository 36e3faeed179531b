/*
 * Joins five Kubernetes identifiers with "|" into one delimited path. Each encode level then drops
 * the metric name, container, pod and host in turn, leaving the namespace at level 5 and "*" at
 * level 6.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.fields;

import com.ibm.research.time_series.ml.clustering.lattice.datamodel.types.IHierarchicalType;

public class KubernetesField extends HierarchicalDelimitedString{
	
	private static final long serialVersionUID = -4949394014179782026L;
	
	private static String delimiter = "|";

	public KubernetesField(String namespace, String host, String pod, String container, String metricName, IHierarchicalType type) {
		super(namespace +delimiter+host+delimiter+pod+delimiter+container+delimiter+metricName, delimiter, type);
	}
	
	@Override
	public String toString() {
		return this.value;
	}

}
