package com.ibm.research.time_series.forecasting.models;

import com.ibm.research.time_series.forecasting.algorithms.selecting.AbstractRegularSelectingAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.selecting.RegularDynamicSelectionAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.selecting.RegularStaticSelectionAlgorithm;
import com.ibm.research.time_series.forecasting.timeseries.TimeUnits;
import com.ibm.research.time_series.forecasting.transformation.IReversibleDataTransform;
import com.ibm.research.time_series.forecasting.transformation.interpolate.IOnlineInterpolator;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineLinearInterpolator;

/**
 * A forecasting model that uses the regular interval ensembling algorithms to forecast future data
 * 
 */
public class EnsembleForecastingModel extends ForecastingModel implements IForecastingModel {

    private static final long serialVersionUID = 4691422783580621301L;
    
    /**
     * Constructor for an ensembling model with a regular interval of 1 and a specified minimum training duration
     *
     * @param type the type of ensembling algorithm to use
     * @param minTraininDuration The minimum duration which is required to start training
     */
    public EnsembleForecastingModel(EnsembleType type, int minTraininDuration) {
        // No interpolator and an edge interpolation count of 0. With an interval of 1,
        // minTraininDuration must be at least 2, or construction throws.
        this(type, null, null, 1L, minTraininDuration, TimeUnits.Undefined, 0);
    }

    /**
     * Constructor for an ensembling model with a linear interpolator and specified regular interval and minimum training duration
     * @param type the type of ensembling algorithm to use
     * @param regularInterval The interval at which to update models; must be smaller than minTraininDuration
     * @param minTraininDuration The minimum duration which is required to start training
     * @param units The units used for the regularInterval and minimumTrainingDuration arguments, and for the time values in the time series that will be learned
     */
    public EnsembleForecastingModel(EnsembleType type, long regularInterval, long minTraininDuration, TimeUnits units) {
        // The same units apply to regularInterval, minTraininDuration and the learned timestamps.
        this(type, new OnlineLinearInterpolator(1, 1), null, regularInterval, minTraininDuration, units, 1);
    }

    /**
     * Constructor for an ensembling model with a specified data transform and specified regular interval and minimum training duration
     *
     * @param type the type of ensembling algorithm to use
     * @param regularInterval The interval at which to update models; must be smaller than minTraininDuration
     * @param minTraininDuration The minimum duration which is required to start training
     * @param dataTransform The data transform to apply to input data
     */
    public EnsembleForecastingModel(EnsembleType type, long regularInterval, int minTraininDuration, IReversibleDataTransform dataTransform) {
        this(type, null, dataTransform, regularInterval, minTraininDuration, TimeUnits.Undefined, 1);
    }

    /**
     * Constructor for an ensembling model with a specified gap interpolator and specified regular interval and minimum training duration
     * @param type the type of ensembling algorithm to use
     * @param regularInterval The interval at which to update models; must be smaller than minTraininDuration
     * @param minTraininDuration The minimum duration which is required to start training
     * @param interpolator The interpolator to use (null for no interpolation)
     */
    public EnsembleForecastingModel(EnsembleType type, long regularInterval, int minTraininDuration, IOnlineInterpolator interpolator) {
        this(type, interpolator, null, regularInterval, minTraininDuration, TimeUnits.Undefined, 1);
    }

    /**
     * Constructor for an ensembling model
     *
     * @param type the type of ensembling algorithm to use
     * @param interpolator The interpolator to use (null for no interpolation)
     * @param dataTransform The data transform to apply to input data
     * @param regularInterval The interval at which to update models
     * @param minTrainingDuration The minimum duration which is required to start training
     * @param units The units used for the regularInterval and minimumTrainingDuration arguments, and for the time values in the time series that will be learned
     * @param edgeInterpolatorCount The edge interpolation count passed to the forecasting model
     */
    public EnsembleForecastingModel(EnsembleType type, IOnlineInterpolator interpolator, IReversibleDataTransform dataTransform, long regularInterval, long minTrainingDuration, TimeUnits units, int edgeInterpolatorCount) {
        // createSelectionAlgorithm runs while the super arguments are evaluated, so invalid
        // intervals throw before any model state is built.
        super(createSelectionAlgorithm(type, regularInterval, minTrainingDuration), interpolator, dataTransform, regularInterval, units, edgeInterpolatorCount);
    }

    /**
     * Constructor for an ensembling model with a regular interval of 1 and a specified minimum training duration and units
     * @param type the type of ensembling algorithm to use
     * @param minTraininDuration The minimum duration which is required to start training
     * @param units The units used for the minimumTrainingDuration argument, and for the time values in the time series that will be learned
     */
    public EnsembleForecastingModel(EnsembleType type, int minTraininDuration, TimeUnits units) {
        this(type, null, null, 1L, minTraininDuration, units, 0);
    }

    /**
     * Converts the training duration into a count of regular intervals for the selection
     * algorithm.
     */
    private static AbstractRegularSelectingAlgorithm createSelectionAlgorithm(EnsembleType type, long regularInterval, long minTrainingDuration){
        AbstractRegularSelectingAlgorithm selectionAlgorithm;

        if(regularInterval<=0){
            throw new IllegalArgumentException("Regular interval must be a positive integer");
        }
        if(minTrainingDuration<=0){
            throw new IllegalArgumentException("Training duratoin must be a positive integer");
        }
        // There must be at least one full interval below the training duration. For example,
        // interval 5 with duration 5 is rejected.
        if(regularInterval>=minTrainingDuration){
            throw new IllegalArgumentException("Regular interval must be smaller than the minimum training duration");
        }
        
        // number of regular intervals covering the training duration, rounded up
        int regularIntervalsInTrainingDuration = (int)(minTrainingDuration/regularInterval);
        // For example, duration 10 and interval 3: 10/3 = 3, and the remainder 1 raises the count
        // to 4. Duration 9 and interval 3 gives exactly 3.
        long remainder;
	    if((remainder = minTrainingDuration%regularInterval) != 0){
            regularIntervalsInTrainingDuration++;
        }

        // A null type throws NullPointerException from the enum switch. Any unlisted type falls
        // back to dynamic selection.
        switch(type){
            case StaticSelection:
                selectionAlgorithm = new RegularStaticSelectionAlgorithm(1,regularIntervalsInTrainingDuration);
                break;
            case DynamicSelection:
            default:
                selectionAlgorithm = new RegularDynamicSelectionAlgorithm(1,regularIntervalsInTrainingDuration);
                break;
        }
        return selectionAlgorithm;
    }

    public enum EnsembleType{
        DynamicSelection,
        StaticSelection
    }
}
