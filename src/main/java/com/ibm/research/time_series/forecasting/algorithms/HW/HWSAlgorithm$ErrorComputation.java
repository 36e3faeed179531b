/*
 * Scores one combination of alpha, beta, gamma and phi for the grid searches in HWSAlgorithm. run
 * copies the template model and replays the training samples through the copy, forecasting each
 * sample before feeding it in. It records the mean of the weighted training errors as gridError
 * and a length-scaled squared error as sse. A rejected or failed combination leaves both at NaN
 * and keeps no parameters. Executors run the instances, and the results are then compared or
 * sorted by gridError.
 */
package com.ibm.research.time_series.forecasting.algorithms.HW;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.errors.ErrorMetricBuilder;
import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;
import com.ibm.research.time_series.forecasting.util.OnlineStats;
import com.ibm.research.time_series.forecasting.util.PMLogger;

public class HWSAlgorithm$ErrorComputation implements Comparable<HWSAlgorithm$ErrorComputation>, Runnable
{
    
    public HWSAlgorithm$ErrorComputation(HWSAlgorithm clone, double[] trainingSamples, boolean[] samplesValid, double[] weights, double a, double b, double g, double p)
    {
        this.hwsAlgorithm = clone;
        this.samples = trainingSamples;
        this.sampleWeights = weights;
        this.validMask=samplesValid;
        this.alpha = a;
        this.beta = b;
        this.gamma = g;
        this.phi = p;
    }

    public HWSAlgorithm hwsAlgorithm;
    private final double[] samples;
    private boolean[] validMask;
    public double gridError = Double.NaN;
    final double alpha, beta, gamma,phi;
    private HWSParameters bestParameters;
    private final double[] sampleWeights;
    public double sse;

    @Override 
    public void run()
    {
        // When limitParameterGridSearch is on, a combination that the model rejects is marked as
        // failed before any sample is replayed.
        if(hwsAlgorithm.limitParameterGridSearch && !hwsAlgorithm.isValidParameterSet(this.hwsAlgorithm.modelComponents,alpha, beta, gamma, phi))
        {
            this.gridError = Double.NaN;
            this.sse = Double.NaN;
            bestParameters=null;
            return;
        }
        final int stepsAhead = hwsAlgorithm.isDamped()?HWSAlgorithm.dampedTrainingStepsAhead:1;
        // Each task replays on its own copy, so the template shared by every task is never
        // mutated; clone also copies the model components.
        HWSAlgorithm algorithm=hwsAlgorithm.clone();
        algorithm.isParamsInitialized = true;

        algorithm.alphaLevel = alpha;
        algorithm.gammaSeasonal = gamma;
        algorithm.betaSlope = beta;


        algorithm.phiDamp = phi;

        // Replay starts right after the samples already absorbed by initialization, for example at
        // index 12 for a season length of 12.
        int initialSamples = algorithm.totalSamples;
        int last = this.samples.length - 1;

        // This is the last position whose whole forecast horizon fits in the samples; with one
        // step ahead it is the last index.
        int trainingSamplesCount = last - stepsAhead + 1;



        boolean paramError = false;


        IOnlineErrorEstimator estimator = new ErrorMetricBuilder().setMetric(hwsAlgorithm.trainingErrorMetric).build();
        OnlineStats stats = new OnlineStats();
        if(stepsAhead!=1)
        {
            PMLogger.logger.severe("Weight normalization assumes steps ahead is 1, but it is "+stepsAhead);
        }
        int predictionCounter=0;
        double squaredError=0; 

        for (int currentSamplePos = initialSamples; !paramError && currentSamplePos <= trainingSamplesCount;
                currentSamplePos++)
        {

            // Passing currentSamplePos - 1 makes the one-step forecast target
            // samples[currentSamplePos], which is the sample fed in next, so the model predicts
            // each value before seeing it.
            double error=HWSAlgorithm.horizonSquaredError(algorithm, samples,currentSamplePos-1, stepsAhead, validMask, estimator, stats, this.sampleWeights);
            
            // A negative result means no valid prediction was made; setting paramError ends the
            // loop.
            if(error < 0)
            {
                paramError=true;
                continue;
            }
            
            double currSample = samples[currentSamplePos];

            try
            {

                algorithm.updateInitializedModel(currSample);
            }
            catch (PMException e)
            {
                PMLogger.logger.warning("invalid one-step ahead update during parameter training");
                paramError = true;
            }
            
            predictionCounter++;
            squaredError=squaredError+error;
        }

        if (!paramError)
        {

            // Samples after trainingSamplesCount exist only when more than one step ahead is
            // scored. Feeding them makes the final state cover the whole series.
            for (int i = trainingSamplesCount + 1; i <= last; i++)
            {
                try
                {

                    algorithm.updateInitializedModel(samples[i]);

                }
                catch (Exception e)
                {

                    e.printStackTrace();
                    paramError = true;
                }

            }

            this.gridError = stats.getMean();

            if (paramError||Double.isNaN(gridError)||Double.isNaN(squaredError))
            {
                this.gridError = Double.NaN;
                sse=Double.NaN;
                bestParameters=null;
            }
            else
            {
                // This is the mean squared error per prediction, scaled to the series length. For
                // example, 100 samples, 76 predictions and a summed error of 38 give 100 * 38 / 76
                // = 50.
                this.sse=(samples.length * squaredError) / (predictionCounter);
                this.bestParameters = algorithm.getModelParameters();

            }
        }
        else 
        {
            this.gridError = Double.NaN;
            sse=Double.NaN;
            bestParameters=null;
        }

    }


    @Override
    public String toString()
    {
        return "ErrorComputation [mse=" + gridError + ", alpha=" + alpha + ", beta=" + beta + ", gamma=" + gamma + ", phi=" + phi+ "]";
    }

    @Override
    public int compareTo(HWSAlgorithm$ErrorComputation o)
    {

        // Failed runs hold NaN, which Double.compare orders after every number, so an ascending
        // sort puts them last.
        return  Double.compare(this.gridError, o.gridError);
    }

    public HWSParameters getModelParameters()
    {
        return this.bestParameters;
    }

}
