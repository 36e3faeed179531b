package com.ibm.research.time_series.forecasting.algorithms.selecting;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularEnsembleAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IForecastingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.algorithms.metrics.IForecastMetric;
import com.ibm.research.time_series.forecasting.algorithms.metrics.IForecastMetricFactory;
import com.ibm.research.time_series.forecasting.algorithms.metrics.MSEForecastMetricFactory;
import com.ibm.research.time_series.forecasting.algorithms.segmented.RegularSegmentedAveraging;
import com.ibm.research.time_series.forecasting.algorithms.segmented.RegularSegmentedLinear;
import com.ibm.research.time_series.forecasting.util.PMUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;
import unnamed.TimeSeriesUtils;
import unnamed.TrainingTask2;

public abstract class AbstractRegularSelectingAlgorithm extends AbstractRegularEnsembleAlgorithm {
	private static final long serialVersionUID = -616286688002951608L;
	/**
	 * That is 1048576 values. applyDataToAllAlgorithms stops asking for more data once a call has
	 * been given more than this.
	 */
	public static final int MAX_TRAINING_DATA = 1024*1024;
	private final transient ExecutorService executor;
	protected int minTrainingData;
	protected static final int DEFAULT_MIN_TRAINING_BUFFER_SIZE = 16;
	/** Fraction of data at end of training interval used to test for model accuracy */
	protected static final float OUT_OF_SAMPLE_PROPORTION = 0.2f;
	protected final int forecastHorizonLength;
	public static final int DEFAULT_FORECAST_HORIZON_LENGTH = 1;
	protected final IForecastMetric[] forecastMetrics;
	
	/**
	 * The cast truncates. For example, 100 gives (int)(100*0.8) = 80, and 3 gives (int)2.4 = 2.
	 */
	public static int getInSampleTrainingDataSize(final int minTrainingData) {
		return (int) (minTrainingData * (1 - OUT_OF_SAMPLE_PROPORTION));
	}
	
	
	protected AbstractRegularSelectingAlgorithm(final int minTrainingData, IForecastMetricFactory metricFactory, final int lag, final boolean adviseUpdate, final IRegularOnlineAlgorithm...algorithms) {
		super(-1,false, lag, algorithms);
		
		// daemon threads so that the pool does not keep the JVM alive
		this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
			public final Thread newThread(Runnable r) {
				Thread retval = Executors.defaultThreadFactory().newThread(r);
				retval.setDaemon(true);
				return retval;
			}
		});
		// idle threads end after a second, so a discarded instance leaves none behind; the next
		// submit starts them again
		((ThreadPoolExecutor) this.executor).setKeepAliveTime(1, TimeUnit.SECONDS);
		((ThreadPoolExecutor) this.executor).allowCoreThreadTimeOut(true);
		this.minTrainingData = -1;
		// Checked after the base constructor call. A null or empty array ends in
		// IllegalArgumentException.
		if (algorithms == null || algorithms.length == 0)
			throw new IllegalArgumentException("algorithms argument must not be null and be of non-zero length");
		if (metricFactory == null) {
			//default to mean squared error.
			metricFactory = new MSEForecastMetricFactory();
		}
		this.forecastHorizonLength = metricFactory.getHorizonLength();
		this.minTrainingData = minTrainingData;
		
		//construct the metrics for each corresponding algorithm.
		this.forecastMetrics = new IForecastMetric[algorithms.length];
		// forecastMetrics[i] always scores algorithms[i], so both arrays must keep the same length
		// and order.
		for(int i=0; i < algorithms.length;i++) {
			this.forecastMetrics[i] = metricFactory.createEstimator();
		}
		
	}
	protected static IRegularOnlineAlgorithm[] defaultAlgorithms(final int defaultSeasonLength, final boolean includePartialSeasons, final int minBufferSize) {
		// minBufferSize must be at least 2 so that segmentSize = minBufferSize/2 is at least 1.
		// For example, 16 gives segments of 8.
		if (minBufferSize <= 1) throw new IllegalArgumentException("minTrainingData value must be larger than 1, but value is " + minBufferSize);
		final int segmentSize = minBufferSize/2;
		final List<IRegularOnlineAlgorithm> retval;
		(retval = new ArrayList<IRegularOnlineAlgorithm>(8)).add(new com.ibm.research.time_series.forecasting.algorithms.HW.HWSAdditive(true,segmentSize,2));

		retval.add(new com.ibm.research.time_series.forecasting.algorithms.HW.HWSMultiplicative(defaultSeasonLength,includePartialSeasons,true, segmentSize, 2,false));
		retval.add(new com.ibm.research.time_series.forecasting.algorithms.arima.RegularARIMAAlgorithm(defaultSeasonLength,includePartialSeasons));

		retval.add(new RegularSegmentedLinear(defaultSeasonLength,includePartialSeasons,PMUtilities.getDefaultSeasonSelector(),segmentSize));
	    retval.add(new RegularSegmentedAveraging(defaultSeasonLength,includePartialSeasons,PMUtilities.getDefaultSeasonSelector(), segmentSize));
	    retval.add(new RegularLinear(defaultSeasonLength,includePartialSeasons, minBufferSize));
	    retval.add(new RegularLinear(defaultSeasonLength,includePartialSeasons, 0));
	    retval.add(new com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithm(minBufferSize));
	    
		final IRegularOnlineAlgorithm[] algArray;
		// List order matters because the selection breaks ties in favour of the lowest index.
		retval.toArray(algArray = new IRegularOnlineAlgorithm[retval.size()]);
		return algArray;
	}
	
	/**
	 * Return the index of the metric belonging to the algorithm with the lowest forecasting error
	 * of the lowest index in a list of ties.
	 * @param k lag or horizon
	 * @return the index, or -1 if none could be scored.
	 */
	protected final int getMetricIndexWithLowestForecastError(final int k) {
		
		// NaN and MAX_VALUE errors never pass the strict less-than test, so -1 comes back when no
		// algorithm can be scored.
		double besterr = Double.MAX_VALUE;
		int bestidx = -1;
		
		//first determine if there is an estimate for all algorithms
		boolean hasAll = true;
		// hasAll stays true only if every metric has a non-NaN value for k. The loop stops at the
		// first NaN.
		for(int i=0; hasAll && i < this.forecastMetrics.length;i++) {
			hasAll = !Double.isNaN(forecastMetrics[i].getErrorMetric(k));
		}
		for(int i=0; i < this.forecastMetrics.length;i++) {
			// When any metric is missing, only initialized algorithms compete. hasAll is false
			// inside this branch, so the algorithm's own errorAhead is tried first and the metric
			// is the fallback.
			if (!hasAll) {
				//at least one error metric is nan. 
				//If the algorithm has been initialized it deserves to be scored.
				if (algorithms[i].isInitialized()) {
					double errori = hasAll ? forecastMetrics[i].getErrorMetric(k) : algorithms[i].errorAhead(k);
					if (Double.isNaN(errori)) { 
						//if nan still, then default to the metric calculation error. 
						errori = forecastMetrics[i].getErrorMetric(k);
					}
					// Strict less-than keeps the earliest index among equal errors.
					if (errori < besterr) {
						besterr = errori;
						bestidx = i;
					}
				}
			} else {
				// When every metric has a value, all algorithms are scored, whether initialized or
				// not.
				final double errori;
				if ((errori = forecastMetrics[i].getErrorMetric(k)) < besterr){
					besterr = errori;
					bestidx = i;
				}
			}
		}
		return bestidx;
	}
	
	protected abstract boolean isTrainingComplete();
	protected abstract boolean maintainAllAlgorithms();
	protected abstract void algorithmsChanged();
	/**
	 * 
	 * @param exampleData training example data
	 * @return 0 if all models have been initialized, otherwise twice the number of example data.
	 */
	@SneakyThrows
	protected final int applyDataToAllAlgorithms(double...exampleData) {
		//build up a list of tasks for all algorithms, then submit the List to the executor service.
		//if executor service is null or there are fewer than two algorithms, then just execute one after the other.
        final ArrayList<Future<?>> pendingTraining;
        (pendingTraining = new ArrayList<Future<?>>()).clear();
        
        // The executor is transient, so it is null after deserialization. In that case, or with a
        // single algorithm, training runs on the caller's thread.
        for(int i = 0,len=algorithms.length; i < len;i++) {
        	if (this.executor == null || algorithms.length < 2) {
        		//just run it directly, not using the thread pool.
			    trainAlgorithm(i, exampleData);
        	} else {
	        	  final TrainingTask2 t;
			    t = new TrainingTask2(this, i, exampleData);
		        pendingTraining.add(this.executor.submit(t));
        	}
        }
        	        
        //block until they are all done.
        if (pendingTraining.size() != 0) for(Future<?> result : pendingTraining) {
			try {
	        	result.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw e;
			} catch (ExecutionException e) {
				throw e;
			}

        }
        // A return of 0 means every algorithm is initialized.
        if (this.getInitializedCount() == algorithms.length) {
        	//done.
        	return 0;
        }

		// Otherwise the caller is asked for twice as much data. For example, 600 values gives a
		// return of 1200. Past MAX_TRAINING_DATA a PMException ends the doubling.
		if (exampleData.length > AbstractRegularSelectingAlgorithm.MAX_TRAINING_DATA) {
			throw new PMException("No models could be trained on " + exampleData.length + " training data.  Aborting training.");
		}
        return exampleData.length << 1;
	 }


	@Override
	public final int trainModel(double... arr) {

		final int baseLine;
		
		final TimeSeriesUtils seriesUtils;
		// The out-of-sample part is 20% of the input, but at least 1 value. For example, 50 values
		// gives 10, and 3 values gives (int)0.6 = 0, which is raised to 1.
		int len = (int) Math.max(1,arr.length * OUT_OF_SAMPLE_PROPORTION);
		
		seriesUtils = new TimeSeriesUtils(arr, OUT_OF_SAMPLE_PROPORTION, len);
			
		
		baseLine = this.applyDataToAllAlgorithms(seriesUtils.leftPart());


		// The held-out right part goes straight to updateModel, not trainAlgorithm, so the metrics
		// never see it. A negative return tells the caller training succeeded.
		if (this.isTrainingComplete()) {
		    //update the algorithms with the out of sample part of the training data,
		    //then return the negated number of training data.
            final double[] updateData;
		    updateData = seriesUtils.rightPart();
	    
	        for(int i = 0; i < algorithms.length;i++) {
	        	if (this.maintainAllAlgorithms()|| algorithms[i].isInitialized()) algorithms[i].updateModel(updateData);
	        }
	        this.algorithmsChanged();
	        return -arr.length;
		} else {
			// On failure every model is cleared, so the next call with a larger buffer starts from
			// scratch.
			for(int i = 0; i < algorithms.length;i++) {
				algorithms[i].resetModel();
			}
	        return baseLine + seriesUtils.lowerBound(baseLine);
		}
	}
	/**
	 * Applies the datum one-by-one to each initialized algorithm, or to all algorithms if they are all maintained.
	 */
	@Override
	public void updateInitializedModel(double arg) {
        // Each datum goes through trainAlgorithm, so the metrics keep scoring during online
        // updates as well.
        for(int i = 0; i < algorithms.length; i++) {
        	IRegularOnlineAlgorithm ai;
        	if ((ai=algorithms[i]).isInitialized() || this.maintainAllAlgorithms()) {
        		this.trainAlgorithm(i, arg);
        	}
        }
        this.algorithmsChanged();
	}
	
	private void trainAlgorithm(final int i, double...exampleData) {
            final IRegularOnlineAlgorithm ai = algorithms[i];
			final IForecastMetric forecastMetric;
			forecastMetric = forecastMetrics[i];
            for(int j=0;j < exampleData.length;j++) {
            	// The metric is updated before the model absorbs the datum, so each value is
            	// scored against a model that has not yet seen it.
            	forecastMetric.update(exampleData[j], ai);
            	ai.updateModel(exampleData[j]);
            }
	}
	
    /**
     * Metrics are cleared together with the models, so selection after a reset uses only new data.
     */
    public void resetModel() {
    	super.resetModel();
    	for(int i = 0; i < algorithms.length; i++) {
    		algorithms[i].resetModel();
    		forecastMetrics[i].reset();
    	}
    }
	
	protected final int getInitializedCount() {
		int retval;
		retval = 0;
		for(int i = 0; i < algorithms.length; i++) {
			if (algorithms[i].isInitialized()) retval++;
		}
		return retval;
	}
    
    
    @Override
    public String toString() {
    	final StringBuilder retval;
    	retval = new StringBuilder();
    	//append the initialization state. 
    	if (!this.isInitialized()) {
    		retval.append("Unitialized.  Min training size=");
    		retval.append(this.getMinimumTrainingBufferSize());
    		retval.append("\n");
    	}
    	for(int i=0; i < algorithms.length;i++) {
    		
		   	final IForecastingAlgorithm algorithm;
    		algorithm = algorithms[i];
    		if (i != 0) retval.append("\n");
    		retval.append(algorithm.getAlgorithmName());
    		retval.append(":");
    		retval.append(algorithm.toString());
    	}
    	return retval.toString();
    }
	
	public abstract IRegularOnlineAlgorithm getAlgorithm(final int k);

	@Override
	public double[] boundsAhead(int lagOrHorizon, double significance) {
        // If the model is not initialized or no algorithm can be chosen, the interval is
        // unbounded.
        if (!this.isInitialized()) return new double[]{ Double. NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
		
		final IRegularOnlineAlgorithm algorithm;
		if ((algorithm = this.getAlgorithm(lagOrHorizon)) == null) {
			return new double[] { Double. NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
		} else {
			final double[] retval;
			retval = algorithm.boundsAhead(lagOrHorizon,significance);
			return retval;
		}
	}

	@Override
	public double errorAhead(int lagOrHorizon) {
        if (!this.isInitialized()) return Double.NaN;
		final IRegularOnlineAlgorithm algorithm;
		if ((algorithm = this.getAlgorithm(lagOrHorizon)) == null) {
			return Double.NaN;
		} else {
			final double retval;
			retval = algorithm.errorAhead(lagOrHorizon);
			return retval;
		}
	}
	
	@Override
	public double forecastAhead(int lagOrHorizon) {
        if (!this.isInitialized()) return Double.NaN;
		
		final IRegularOnlineAlgorithm algorithm;
		if ((algorithm = this.getAlgorithm(lagOrHorizon)) == null) {
			return Double.NaN;
		}
		double retval;
		retval = algorithm.forecastAhead(lagOrHorizon);
		return retval;
	}


	 
	/**
	 * Static entry point so code outside this class can call the private trainAlgorithm.
	 */
	public static void trainAlgorithmOf(AbstractRegularSelectingAlgorithm dsa, int i, double[] exampleData) {
		dsa.trainAlgorithm(i, exampleData);
	}
}
