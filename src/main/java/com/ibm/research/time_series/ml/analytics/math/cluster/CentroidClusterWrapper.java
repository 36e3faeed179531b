package com.ibm.research.time_series.ml.analytics.math.cluster;

import org.apache.commons.math3.ml.clustering.CentroidCluster;
import org.apache.commons.math3.ml.clustering.DoublePoint;

/**
 * <p>Additional metadata cluster wrapper</p>
 */
public final class CentroidClusterWrapper
{
    private CentroidCluster<DoublePoint> cluster;
    /**
     * -Double.MAX_VALUE is the lowest finite double, so any finite point replaces these starting
     * bounds. An empty cluster keeps them, which leaves min above max.
     */
    private double clusterMax = -Double.MAX_VALUE;
    private double clusterMin = Double.MAX_VALUE;
    
    /**
     * Constructor
     * @param cluster
     */
    public CentroidClusterWrapper( CentroidCluster<DoublePoint> cluster)
    {
        super();
        this.cluster = cluster;
        // First calculate the max and min. and update the boundaries if it is the new largest/smallest value
        for (DoublePoint currPoint : cluster.getPoints())
        {
            // Only the first coordinate is read, so points are treated as one-dimensional.
            double value = currPoint.getPoint()[0];
            if (Double.compare(value, this.clusterMin) < 0)
                this.clusterMin = value;
            if (Double.compare(value, this.clusterMax) > 0)
                this.clusterMax = value;
            
        }
    }
            
    
    /**
     * Get the underlying cluster center
     * @return
     */
    public final double getClusterCenter()
    {
        return this.cluster.getCenter().getPoint()[0];
    }


    /**
     * @param cluster the cluster to set
     */
    public final void setCluster( CentroidCluster<DoublePoint> cluster)
    {
        // Min and max are not recomputed here. Use their setters to keep them in step with the new
        // cluster.
        this.cluster = cluster;
    }


    /**
     * @return the clusterMax
     */
    public final double getClusterMax()
    {
        return this.clusterMax;
    }


    /**
     * @param clusterMax the clusterMax to set
     */
    public final void setClusterMax( double clusterMax)
    {
        this.clusterMax = clusterMax;
    }


    /**
     * @return the clusterMin
     */
    public final double getClusterMin()
    {
        return this.clusterMin;
    }


    /**
     * @param clusterMin the clusterMin to set
     */
    public final void setClusterMin( double clusterMin)
    {
        this.clusterMin = clusterMin;
    }
}
