/*
 * Orders cluster wrappers in ascending order of the smallest point value each holds, so sorting
 * puts lower-range clusters first; centers and maxima play no part.
 */
package com.ibm.research.time_series.ml.analytics.math.cluster;

import java.util.Comparator;

/**
 * <p>Centroid comparator</p>
 */
public final class CentroidClusterWrapperComparator implements Comparator<CentroidClusterWrapper>
{

    /* 
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public final int compare( CentroidClusterWrapper clusterWrapper1, CentroidClusterWrapper clusterWrapper2)
    {
        return Double.compare( clusterWrapper1.getClusterMin(), clusterWrapper2.getClusterMin());
    }

}
