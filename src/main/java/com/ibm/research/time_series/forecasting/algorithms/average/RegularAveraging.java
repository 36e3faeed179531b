package com.ibm.research.time_series.forecasting.algorithms.average;

import com.ibm.research.time_series.forecasting.algorithms.AbstractRegularInitializingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.util.CircularBuffer;
import com.ibm.research.time_series.forecasting.util.OnlineStats;

/**
 * Implementation of RegularAveraging representing an average computed over a certain history
 * <br>
 * <br>
 *
 */
public class RegularAveraging extends AbstractRegularInitializingAlgorithm implements IRegularOnlineAlgorithm {
	
	/**
	 * Regular-interval averaging over either a fixed window of recent samples or every valid
	 * sample ever seen.
	 */
	private static final long serialVersionUID = 9215583650950000695L;
	
	/**
	 * Minimum number of samples required for a model to be initialized
	 */
	final public static int MIN_TRAINING_DATA = 2;

	/**
	 * Circular buffer containing the entire history of the stats if histored stats class is used
	 */
	CircularBuffer history = null;
	
	/**
	 * count of samples in history if being kept
	 */
	private int historyCount;
	
	/**
	 * Running average of seen samples (if no history kept)
	 */
	OnlineStats average = new OnlineStats();

	/**
	 * Minimum number of samples that should be seen before the model is marked as initialized
	 */
	private final int minTrainingSamples;

	/**
	 * Number of samples to ignore before updating statistics, represents number of training samples observed
	 */
	private int updatesToIgnore = 0;

    @Override
    public RegularAveraging clone() {
        // The running mean and history window are copied so updating the clone does not change this instance's state.
        final RegularAveraging ret = (RegularAveraging)super.clone();

        ret.average = average.clone();
        if(history!=null) {
            ret.history = history.clone();
        }

        return ret;
    }

	/**
	 * 
	 * @param periodLength
	 * 			number of samples per season
	 * @param locationParams
	 * 			whether or not the location terms (average or history)
	 * 			will be stored multiplicatively
	 * @param minTrainingSamples
	 * 			Minimum number of training samples required to be seen before model is marked as initialized
	 * @param sampleHistoryLength
	 * 			how many samples to keep in history
	 */
	public RegularAveraging(int periodLength, boolean locationParams, int minTrainingSamples, int sampleHistoryLength) {
		// minTrainingSamples below 2 always throws; with a history it must also not exceed the
		// history length, so 5 with a history of 3 throws.
		super(periodLength, locationParams, 0);

		if(minTrainingSamples<MIN_TRAINING_DATA) {
			throw new IllegalArgumentException("minTrainingSamples must be greater than or equal to "+MIN_TRAINING_DATA);
		}

		if(sampleHistoryLength>0) {
			/// just validate the passed in parameters
		    if(minTrainingSamples<0) {
		        /// if sample history is set but not use minimum sample count just set that the minimuim 
		        this.minTrainingSamples = sampleHistoryLength;
		    }
		    else {
    			if(minTrainingSamples>sampleHistoryLength) {
    				throw new IllegalArgumentException("minTrainingSamples(" + minTrainingSamples + ") must be <= sampleHistoryLength( " + sampleHistoryLength + ")");
    			}
    			this.minTrainingSamples = minTrainingSamples;
		    }
		}
		else {
			if(minTrainingSamples>0) {
				this.minTrainingSamples = minTrainingSamples;
			}
			else {
				throw new IllegalArgumentException("minTrainingData must be >= 1 when sampleHistoryLength is not set.");
			}
		}
		
		if(sampleHistoryLength>0) {
			// The buffer starts filled with 0.0; forecastAhead rescales for slots not yet written.
			history = new CircularBuffer(sampleHistoryLength,0.0);
		}
		historyCount = 0;
	}
	
	/**
	 * Default constructor
	 */
	public RegularAveraging() {
		/// default of period length of 1, min of 2 samples for model to be initialized, and no history
		this(1,true, MIN_TRAINING_DATA, 0);
	}
	
	/**
	 * Constructor that specifies history length for average (0 means all points ever seen)
	 * 
	 * @param sampleHistoryLength
	 * 		how many samples to keep in history
	 */
	public RegularAveraging(int sampleHistoryLength) {
		/// default of period length of 1, min of 2 samples for model to be initialized, and specified history of samples
		this(1,true, MIN_TRAINING_DATA, sampleHistoryLength);
	}
	
    /**
     * 
     * @param minTrainingSamples
     *          Minimum number of training samples required to be seen before model is marked as initialized
     * @param sampleHistoryLength
     *          how many samples to keep in history
     */    
    public RegularAveraging(int minTrainingSamples, int sampleHistoryLength) {
        this(1,true, minTrainingSamples, sampleHistoryLength);
    }
	
	/**
	 * 
	 * @param periodLength
	 * 			number of samples per season
	 * @param locationParams
	 * 			whether or not the location terms (average or history)
	 * 			will be stored multiplicatively
	 * @param sampleHistoryLength
	 * 			how many samples to keep in history
	 */
	public RegularAveraging(int periodLength, boolean locationParams, int sampleHistoryLength) {
		this(periodLength,locationParams, MIN_TRAINING_DATA, sampleHistoryLength);
	}
	
	public String getAlgorithmIdentifier() {
		String id = super.getAlgorithmIdentifier();
		if(history==null) {
			return id;
		}
		else {
			return id + ",history="+history.getLength();
		}
	}

	@Override
	public void updateInitializedModel(double value) {
		/// for post init model updates, if we are asked to ignore some updates
		/// because of training data from initialization then just process and do nothing for the
		/// updatesToIgnore training samples
		if(updatesToIgnore>0) {
			updatesToIgnore--;
			return;
		}
		
		// The window stores every value as given, NaN included, while the running mean takes only
		// valid values.
		if(history!=null) {
			history.setValue(historyCount,value);
			historyCount++;
		}
		else {
			if(isValid(value)) {
				average.addSamples(value);
			}
		}
	}

	@Override
	public int trainModel(double... values) {
		for(int i=0;i<values.length;i++) {
			updateInitializedModel(values[i]);
		}
		
		/// just to force model initialization
		this.forecastAhead(1);
		
		/// trigger ignoring updates based on training samples
		/// in update model after initialization 
		updatesToIgnore=values.length;
		
		return 0;
	}

	@Override
	public void resetModel() {
		// updatesToIgnore is cleared too, so a reset model counts the next sample straight away.
		super.resetModel();
		
		if(history!=null) {
			history.clear();
		}
		historyCount = 0;
		updatesToIgnore = 0;
		
		average.reset();
	}

	@Override
	public double forecastAhead(int steps_ahead) {
		double forecast = 0;
		if(history!=null) {
		    double average = history.average();
			// Once the window has been filled at least once its plain average is the forecast;
			// before that, e.g. length 8 holding 2 values, the average is multiplied by 8/2.
			if(historyCount>=history.getLength()) {                
                forecast = average;
			}
			else {                
                forecast = (average * history.getLength()) / historyCount;
			}
		}
		else {
			// The same mean is returned for every steps_ahead; the step count is not used.
			forecast = average.getMean();
		}
		
		return forecast;
	}

	@Override
	public int getMinimumTrainingBufferSize() {
		return this.minTrainingSamples;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((average == null) ? 0 : average.hashCode());
		result = prime * result + ((history == null) ? 0 : history.hashCode());
		result = prime * result + historyCount;
		result = prime * result + minTrainingSamples;
		result = prime * result + updatesToIgnore;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// getClass, not instanceof, so a subclass instance never equals a RegularAveraging.
		if (getClass() != obj.getClass())
			return false;
		RegularAveraging other = (RegularAveraging) obj;
		if (average == null) {
			if (other.average != null)
				return false;
		} else if (!average.equals(other.average))
			return false;
		if (history == null) {
			if (other.history != null)
				return false;
		} else if (!history.equals(other.history))
			return false;
		if (historyCount != other.historyCount)
			return false;
		if (minTrainingSamples != other.minTrainingSamples)
			return false;
		if (updatesToIgnore != other.updatesToIgnore)
			return false;
		return true;
	}
}
