/*
 * A delimited-string type fixed at five levels, which inherits the data-driven volume.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel.types;

public class KubernetesType extends HierarchicalDelimitedStringType {

				private static int defaultLevels = 5;

				public KubernetesType() {
								super(defaultLevels);
				}
}
