/*
 * Picks one member algorithm, the one with the lowest forecast error, and keeps that choice until
 * resetModel clears it. Training counts as complete only when every member is initialized. After
 * that, only initialized members receive new data, because maintainAllAlgorithms is false.
 * algorithmsChanged does nothing, so updates never trigger a new selection.
 */
package com.ibm.research.time_series.forecasting.algorithms.selecting;

import com.ibm.research.time_series.forecasting.algorithms.IRegularOnlineAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.metrics.MultiHorizonForecastMetricFactory;

public class RegularStaticSelectionAlgorithm extends AbstractRegularSelectingAlgorithm implements IRegularOnlineAlgorithm {

	private static final long serialVersionUID = 3679454527442706735L;
	private IRegularOnlineAlgorithm bestAlgorithm;
     public RegularStaticSelectionAlgorithm(final int season, boolean fill, boolean lag, final int minTrainingData, final int maxTrainingData, final IRegularOnlineAlgorithm...algorithms) {
		// Defaults are built only when no algorithms are given and minTrainingData is positive. A
		// null array with a non-positive minimum reaches the superclass, which throws
		// IllegalArgumentException.
		super(minTrainingData,new MultiHorizonForecastMetricFactory(season,fill,lag),0,false,algorithms == null && minTrainingData > 0 ? AbstractRegularSelectingAlgorithm.defaultAlgorithms(season,true,minTrainingData) : algorithms);
		if (maxTrainingData <= minTrainingData || maxTrainingData <= 0) this.getMinimumTrainingBufferSize();
	}
     public RegularStaticSelectionAlgorithm(final int minTrainingData, final int maxTrainingData, final IRegularOnlineAlgorithm...algorithms) {
    	 this(1,true,false,minTrainingData, maxTrainingData, algorithms);
     }
    
     public RegularStaticSelectionAlgorithm(int season, boolean includePartial, final int batchSize, final int maxAllowedTrainingData) {
    	 this(season,includePartial,false,batchSize,maxAllowedTrainingData,(IRegularOnlineAlgorithm[])null);
     }
     public RegularStaticSelectionAlgorithm(final int batchSize, final int maxAllowedTrainingData) {
    	 this(1,true,false,batchSize,maxAllowedTrainingData,(IRegularOnlineAlgorithm[])null);
     }

	
	public int getMinimumTrainingBufferSize() {
		int retval;
		// A non-positive configured minimum falls back to the members' bound. For example, with
		// minTrainingData -1, a bound of 40 gives 40, and a bound of -1 gives 16. A bound of
		// exactly 0 is returned as 0.
		if ((retval = this.minTrainingData) <= 0) {
			//then compute the largest minimum training size.
	    	if ((retval = this.getBoundOfMinimumTrainingBufferSizes(true)) < 0) {
	        	retval = DEFAULT_MIN_TRAINING_BUFFER_SIZE;
	        }
		}
		return retval;
	}
	
	@Override
	public IRegularOnlineAlgorithm getAlgorithm(int k) {
		final IRegularOnlineAlgorithm retval;
		// The first successful call fixes the choice using that call's k. Later calls return the
		// same algorithm for any k. If no metric can be scored, null is returned and selection is
		// tried again on the next call.
		if (this.bestAlgorithm == null) {
			//choose an algorithm.
			final int selectedAlg;
			if ((selectedAlg = this.getMetricIndexWithLowestForecastError(k)) >= 0) {
				//cache
				retval = super.algorithms[selectedAlg];
				this.bestAlgorithm = retval;
			}
		}
		return bestAlgorithm;
	}
	
    public void resetModel() {
    	super.resetModel();
    	// Clearing the choice after the superclass has reset the models and metrics lets the next
    	// getAlgorithm select again from fresh errors.
    	this.bestAlgorithm = null;
    }

	public boolean isInitialized() {
		// Calling this has a side effect: when nothing has been chosen yet, it fixes the choice
		// using horizon 1.
		if (super.isInitialized(false)) if (this.getAlgorithm(1) != null) return true;
		return false;
	}
	@Override
	protected boolean isTrainingComplete() {
		// When this is false, trainModel resets every member and returns a larger training size to
		// ask for.
		if (this.getInitializedCount() == algorithms.length) {
			//done.
			return true;
		}
		return false;
	}
	@Override
	protected boolean maintainAllAlgorithms() {
		return false;
	}
	@Override
	protected void algorithmsChanged() {
		
	}

}
