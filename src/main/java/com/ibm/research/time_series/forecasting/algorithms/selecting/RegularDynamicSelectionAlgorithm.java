package com.ibm.research.time_series.forecasting.algorithms.selecting;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.metrics.MultiHorizonForecastMetricFactory;
import com.ibm.research.time_series.forecasting.errors.IOnlineErrorEstimator;

import java.util.HashMap;
import java.util.Map;

/**
 * Dynamically select the best model to return for the specified horizon.  All algorithms
 * are maintained and updated, and the selection is recomputed after each update.
 * 
 * The RegularStaticSelectionAlgorithm keeps the algorithm selected after training.
 *
 */
public class RegularDynamicSelectionAlgorithm extends AbstractRegularSelectingAlgorithm implements IRegularOnlineAlgorithm {

	private static final long serialVersionUID = 5014522666423575471L;
	private IOnlineErrorEstimator[] errorEstimates;
	/**
	 * Caches the chosen algorithm for each horizon k. algorithmsChanged clears it after every
	 * training or update, so the choice is recomputed lazily.
	 */
	private Map<Integer,IRegularOnlineAlgorithm> selectedAlgorithmCache;
	public RegularDynamicSelectionAlgorithm(final int season, final int minTrainingData) {
		this(season,true,false,minTrainingData,(IRegularOnlineAlgorithm[])null);
	}
     public RegularDynamicSelectionAlgorithm(final int minTrainingData) {
    	this(1,true,false,minTrainingData,(IRegularOnlineAlgorithm[])null);
     }
     protected RegularDynamicSelectionAlgorithm(final int season, final boolean fill, final int minTrainingData) {
     	this(season,fill,false,minTrainingData,(IRegularOnlineAlgorithm[])null);
     }
 	/**
 	 * Construct with the specified algorithms.
 	 * @param algorithms NULL to use defaults.
 	 */
	public RegularDynamicSelectionAlgorithm(final IRegularOnlineAlgorithm[] algorithms) {
		// The default horizon length (1) is passed as the season, and -1 as the minimum training
		// size. Null algorithms therefore make defaultAlgorithms throw, because it requires a
		// value above 1.
		this(DEFAULT_FORECAST_HORIZON_LENGTH,true,false,-1,algorithms);
	}

	/**
	 * 
	 * @param season
	 * @param fill
	 * @param lag
	 * @param minTrainingSize FEWER THAN this many data training vectors will be needed to provide forecasts.  
	 * @param algorithms NULL to use defaults.
	 */
	public RegularDynamicSelectionAlgorithm(int season, boolean fill, boolean lag, final int minTrainingSize, IRegularOnlineAlgorithm...algorithms) {
		// A null array selects the default set, built with partial seasons always included
		// whatever fill is, and requiring minTrainingSize of at least 2.
		super(minTrainingSize,new MultiHorizonForecastMetricFactory(season,fill,lag),-1,false,algorithms == null ? AbstractRegularSelectingAlgorithm.defaultAlgorithms(season,true, minTrainingSize) : algorithms);
		this.selectedAlgorithmCache = new HashMap<Integer, IRegularOnlineAlgorithm>();
	
	}


	@Deprecated
	public RegularDynamicSelectionAlgorithm(final int minTrainingSize, IRegularOnlineAlgorithm...algorithms) {
		// Here the defaults are built with season -1, so the delegated constructor never receives
		// null.
		this(DEFAULT_FORECAST_HORIZON_LENGTH,true,false,minTrainingSize,algorithms == null ? AbstractRegularSelectingAlgorithm.defaultAlgorithms(-1,true, minTrainingSize) : algorithms);
	}
	/**
	 * 
	 * @param season
	 * @param fill
	 * @param lag
	 * @param algorithms
	 */
	protected RegularDynamicSelectionAlgorithm(int season, boolean fill, boolean lag, IRegularOnlineAlgorithm[] algorithms) {
		this(season,fill,lag, -1, algorithms);
	}
 
	@Override
	public void resetModel() {
		super.resetModel();
		if (this.errorEstimates != null) {
			for(int i = 0; i < algorithms.length; i++) {
				this.errorEstimates[i].reset();
			}
		}
	}
	public int getMinimumTrainingBufferSize() {
		int retval;
		// A non-positive minTrainingData falls back to the algorithms' bound, and then to 16 if
		// that bound is also non-positive.
		if ((retval = minTrainingData) <= 0) {
			retval = this.getBoundOfMinimumTrainingBufferSizes(false);
			if (retval <= 0) retval = DEFAULT_MIN_TRAINING_BUFFER_SIZE;
		}
		return retval;
	}
	
	

	public IRegularOnlineAlgorithm getAlgorithm(final int k) {
		IRegularOnlineAlgorithm retval;
		// A null result is not cached, so a lookup that found nothing is retried on the next call.
		if ((retval = this.selectedAlgorithmCache.get(k)) == null) {
			final int selectedAlg;
			if ((selectedAlg = this.getMetricIndexWithLowestForecastError(k)) >= 0) {
				//cache
				retval = algorithms[selectedAlg];
				this.selectedAlgorithmCache.put(k,retval);
				
			} else {
				//progressively walk back from the horizon in search of a 
				//surrogate algorithm
				int surrogateK = k - 1;
				// Walks back through smaller horizons down to 1, and each recursive call may cache
				// its own result. For example, k=3 tries 2 and then 1. If k is 1 or less, the
				// result is null.
				while(retval == null && surrogateK > 0) {
					retval = getAlgorithm(surrogateK);
					surrogateK--;
				}
			}
	
		}
		return retval;
	}

	@Override
	protected boolean isTrainingComplete() {
		// Dynamic selection counts training as complete once any single algorithm is initialized.
		if (this.getInitializedCount() > 0) return true;
		return false;
	}
	@Override
	protected boolean maintainAllAlgorithms() {
		return true;
	}
	
	@Override
	protected void algorithmsChanged() {
		//clear this cache.
		this.selectedAlgorithmCache.clear();
	}

}
