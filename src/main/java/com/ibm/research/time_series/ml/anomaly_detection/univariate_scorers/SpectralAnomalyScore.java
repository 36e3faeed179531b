package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import java.util.logging.Logger;

import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.commons.math3.util.FastMath;
import org.jtransforms.fft.DoubleFFT_1D;

/**
 * An anomaly score based on the weighted frequency spectrum of each window.
 * 
 */
public class SpectralAnomalyScore extends AnomalyScore {

    private Logger logger = Logger.getLogger(this.getClass().getSimpleName());

    
    /**
     * Score all points with the default parameters.
     * 
     * @param ts the raw time series of observations
     */
    public TimeSeries<Double> score(TimeSeries<Double> ts) 
    {
        return score(ts, 12, 2);
    }
    
    
    /**
     * 
     * @param ts the raw time series of observations
     * @param windowSize the size of the overlapping window to use for training and scoring windows
     * @param overlap the overlap (step) of the windows for training windows
     * @return the provided time series annotated with anomaly scores.
     */
    public TimeSeries<Double> score(TimeSeries<Double> ts, int windowSize, int overlap) 
    {
        RealMatrix windows = null;
        
        Triple<MultiTimeSeries<Long, Double>, RealMatrix, long[]> data = null;
        
        try {
            data = this.prepareScoring(ts, windowSize, overlap);
        } catch (AnomalyScoreException e) {
            // When preparation fails, its precomputed scores and ticks still go through the same
            // post-processing.
            return postProcessing(e.getAnomalyScore(), e.getTicks());
        }

        // Each column is one window and rows are samples within it. The FFT length is the row
        // count.
        windows = data.getMiddle();
        long[] ticks = data.getRight();
        
        RealMatrix windowsInR = windows;
        logger.info(() -> "Input: " + windowsInR.getRowDimension() + ", " + windowsInR.getColumnDimension());


        double[] anomalyScore = new double[windows.getColumnDimension()];
        double[] anomalyScoreZdist = new double[windows.getColumnDimension()];
 
        DoubleFFT_1D fft = new DoubleFFT_1D(windows.getRowDimension());
        
        SummaryStatistics stats = new SummaryStatistics();
                
        // Frequency weights rise linearly to 0.5, and index 0 stays 0. For example, windowSize 12
        // gives 0, 0.125, 0.25, 0.375, 0.5. The dot product below needs rows/2-1 to equal
        // windowSize/2-1.
        double[] negFreq = new double[windowSize/2-1];
        for (int i = 1; i < negFreq.length; i++) {
            negFreq[i] = (double) i/(double)(negFreq.length-1) / 2.0;
        }
        
        
        for (int col = 0; col < windows.getColumnDimension(); col++) {
            double[] subArray = windows.getColumn(col);

            // realForward works in place on the copy returned by getColumn, so the windows matrix
            // is unchanged. Bin k's real and imaginary parts sit at indices 2k and 2k+1.
            fft.realForward(subArray);
            
            double[] subAbsFreq = new double[subArray.length/2 - 1];

            
            
            subArray[0] = 0;
            for (int row = 1; row < subArray.length/2-1; row++) 
            {
                // This is the magnitude of bin row. Bin 0 (the mean level) stays 0 and has no
                // effect on the score.
                subAbsFreq[row] = FastMath.sqrt(subArray[2*row] * subArray[2*row] + subArray[2*row+1] * subArray[2*row+1]);
                          
            }
            
            
            
            ArrayRealVector freq = new ArrayRealVector(subAbsFreq);
            ArrayRealVector negFreqVector = new ArrayRealVector(negFreq);
            
            double dist = freq.dotProduct(negFreqVector);
    
            // Flooring at 1e-6 keeps every raw score positive.
            anomalyScore[col] = FastMath.max(dist, 1E-6);
            
            stats.addValue(anomalyScore[col]);
        }     
   
        // When all raw scores are equal the variance is zero. All outputs then stay 0 instead of
        // dividing by zero.
        if (stats.getPopulationVariance() != 0.0)
        {
            for (int col = 0; col < windows.getColumnDimension(); col++) {
                // This is the squared deviation from the mean, scaled by the standard deviation. For
                // example, with mean 2, standard deviation 4 and score 6 the result is ((6-2)/4)^2 = 1.
                anomalyScoreZdist[col] = (anomalyScore[col]-stats.getMean()) / FastMath.sqrt(stats.getPopulationVariance());
                anomalyScoreZdist[col] = anomalyScoreZdist[col] * anomalyScoreZdist[col];
            }
        }

            
        return this.postProcessing(anomalyScoreZdist, ticks);
    }
}
