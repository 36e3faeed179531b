/*
 * Static factories that build ObservationForecastingModel instances. The double-valued ones wrap a
 * ForecastingModel around a chosen algorithm inside DoubleObservationForecastingModel, while var
 * and markov return this package's vector and Markov-chain models. Each call returns a fresh,
 * untrained model, so callers train it before predicting.
 */
package com.ibm.research.time_series.transforms.forecastors;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.forecasting.algorithms.BATS.BATSAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.arima.RegularARIMAAlgorithm;
import com.ibm.research.time_series.forecasting.algorithms.average.RegularAveraging;
import com.ibm.research.time_series.forecasting.algorithms.linear.RegularLinear;
import com.ibm.research.time_series.forecasting.models.ForecastingModel;
import com.ibm.research.time_series.forecasting.models.IForecastingModel;

import java.util.List;

/**
 * Forecasters provides utility functions for building forecasting models.
 */
public class Forecasters {

    /**
     * Wraps a caller-supplied model as is, for algorithms not covered by the named factories.
     */
    public static ObservationForecastingModel<Double> general(IForecastingModel model){
        return new DoubleObservationForecastingModel(model);
    }
    
    public static ObservationForecastingModel<Double> average(){
        return new DoubleObservationForecastingModel(new ForecastingModel(new RegularAveraging()));
    }
    
    public static ObservationForecastingModel<Double> arima(){
        return new DoubleObservationForecastingModel(new ForecastingModel(new RegularARIMAAlgorithm()));
    }
    
    public static ObservationForecastingModel<Double> linear(){
        return new DoubleObservationForecastingModel(new ForecastingModel(new RegularLinear()));
    }
    
    /**
     * seasonLength and boxCox are passed straight to the BATS algorithm.
     */
    public static ObservationForecastingModel<Double> bats(int seasonLength, boolean boxCox){
        IForecastingModel fm = new ForecastingModel(new BATSAlgorithm(seasonLength, boxCox));
        return new DoubleObservationForecastingModel(fm);
    }
    
    /**
     * historyLength fixes how many past vectors each regression uses; training returns false
     * unless the collection holds more observations than this.
     */
    public static ObservationForecastingModel<List<Double>> var(int historyLength){
        return new VectorAutoRegressionForecastingModel(historyLength);
    }
    
    /**
     * Without a history length, training picks the largest one the data allows.
     */
    public static ObservationForecastingModel<List<Double>> var(){
        return new VectorAutoRegressionForecastingModel();
    }
    
    /**
     * k is the chain order, the number of preceding values that make up each state.
     */
    public static <T> ObservationForecastingModel<T> markov(int k){
        return new MarkovForecastingModel<T>(k);
    }
}
