package com.ibm.research.time_series.ml.anomaly_detection.univariate_scorers;

import com.ibm.research.time_series.core.core_transforms.general.GeneralReducers;
import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

/**
 * An anomaly score based on the gaps between consecutive observations.
 * 
 */
public class NoDataAnomalyScore {
    
    public NoDataAnomalyScore()  
    {
        Logger.getLogger(this.getClass().getSimpleName());

        
    }
    

    /**
     * Score all points with the default parameters.
     * 
     * @param ts the raw time series of observations
     */
    public TimeSeries<Double> score(TimeSeries<Double> ts) {
        // Defaults: windows of 12 gap values, a step of 2, an MCD support fraction of 0.5 and a
        // convergence tolerance of 0.00001.
        return score(ts, 12, 2, 0.5, 0.00001);
    }
    
    
    /**
     * 
     * @param ts the raw time series of observations
     * @param windowSize the size of the overlapping window to use for training and scoring a covariance estimator
     * @param overlap the overlap (step) of the windows for training the covariance estimator
     * @param mcdSupportFraction the support fraction of the Minimum Covariance Determinant
     * @param mcdTolerance the convergence tolerance of the Minimum Covariance Determinant
     * @return a time series of the anomaly scores, one per window
     */
    public TimeSeries<Double> score(TimeSeries<Double> ts, int windowSize, int overlap, 
            double mcdSupportFraction, double mcdTolerance) 
    {
        ts.reduce(GeneralReducers.<Double>describeTime());
        ObservationCollection<Double> observations = ts.materialize();
        TSBuilder<Double> tsb = new TSBuilder<>();
        
        
        // This is a one-element array so the lambda below can update the previous tick. A value of
        // -1 means "no previous observation". Ticks are assumed non-negative, because a negative
        // previous tick makes the next observation map to null as well.
        double[] prev = new double[1];
        prev[0] = -1;
        
        long earliestTime = observations.first().getTimeTick();
        // This is the mean spacing, using integer division by the number of gaps. For example, ticks
        // from 0 to 1000 over 11 observations give 1000 / 10 = 100.
        long timeStep = (observations.last().getTimeTick() - earliestTime) / Math.max(1, observations.size() - 1);
        // Gap values are re-timed on a regular grid. The i-th gap is placed at earliestTime + i *
        // timeStep, not at its own tick.
        AtomicLong counter = new AtomicLong(earliestTime);
        // Each value is the tick minus the previous tick. For example, ticks 100, 130 and 190 give
        // gaps 30 and 60. The shared prev and counter state requires this stream to run
        // sequentially and in order.
        List<Observation<Double>> numObsTS = observations.stream().map(o -> {
            double update = o.getTimeTick();
            if (prev[0] < 0) {
                prev[0] = update;
                return null;
            }         
            Observation<Double> o2 = new Observation<Double>(counter.getAndAdd(timeStep), (double) (o.getTimeTick()-prev[0]));
            prev[0] = o.getTimeTick();
            return o2;
        }).collect(Collectors.toList());
        
        // Drops the null that stands for the first observation, so only gaps remain. With a single
        // observation the gap series is empty.
        numObsTS.remove(0);
        tsb.addAll(numObsTS);
        
        TimeSeries<Double> observationNumSeries= tsb.result().toTimeSeries();
        
        
        // Each window of windowSize gaps, advanced by overlap, becomes its own series in the
        // flattened result.
        MultiTimeSeries<Long, Double> observationWindow = observationNumSeries.segment(windowSize, overlap).flatten();

        int[] entry = new int[1];
        entry[0] = 0;
        
        ArrayList<RealVector> trainPoints = new ArrayList<>();
        
        observationWindow.getTimeSeriesMap().entrySet().forEach(es -> {
            RealVector ltr = new ArrayRealVector(Arrays.stream(es.getValue().materialize().stream()
                    .mapToDouble(o -> o.getValue())
                    .toArray()).toArray());
            
            trainPoints.add(ltr);
            entry[0]++;
        });
        
        
        // The estimator is trained on every window of this same series. Scores are therefore
        // relative to this series' own gap patterns.
        MinCovDet mcdscorer = new MinCovDet();
        mcdscorer.setHyperparms(mcdSupportFraction, mcdTolerance);
        mcdscorer.train(trainPoints);
        
        
        Map<Long, Pair<Long, Double>> emap = observationWindow.reduce((UnaryMapFunction<BoundTimeSeries<Double>, Pair<Long, Double>>) sc -> {
            double[] scdata = sc.stream().mapToDouble(o -> o.getValue()).toArray();
            long[] sctime = sc.stream().mapToLong(o -> o.getTimeTick()).toArray();
            
            Double score = mcdscorer.score(new ArrayRealVector(scdata));
            // The score is placed at the middle window tick. For example, windowSize 12 gives
            // index 6. A window shorter than windowSize/2 + 1 values throws
            // ArrayIndexOutOfBoundsException.
            Pair<Long, Double> p = new Pair<>(sctime[windowSize/2], score);
            return p;
        });
        
        counter.set(0);
        TSBuilder<Double> tsb2 = new TSBuilder<>();
        // Produces one output observation per window, timed at that window's middle tick.
        tsb2.addAll(emap.entrySet().stream().map(es -> {
                Observation<Double> obs = new Observation<Double>(es.getValue().getFirst(), es.getValue().getSecond()); 
                return obs;
            })
        .collect(Collectors.toList()));
        
        return tsb2.result().toTimeSeries();
    }


}
