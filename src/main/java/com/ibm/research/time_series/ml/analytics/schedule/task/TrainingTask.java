package com.ibm.research.time_series.ml.analytics.schedule.task;

import com.ibm.research.time_series.ml.analytics.model.CompositeModel;
import com.ibm.research.time_series.ml.analytics.model.Model;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * A generic {@link Serializable} {@link Callable} operation that can be used to train a {@link CompositeModel}
 * of {@link Model}s.
 * 
 * @param <I>	the type of identifier used by the time series making up the data to be used for training
 */
public interface TrainingTask<I> extends Serializable, Callable<CompositeModel<Model<I>,I>>{

}
