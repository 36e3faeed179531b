/*
 * Trains univariate models one tenant key at a time, then gathers the results. For each tenant id,
 * execute reads that tenant's series and derives an aggregation interval from its timestamps. It
 * then builds a DefaultUnivariateMultiAlgorithmsTrainingTask holding every trainer in the map. All
 * tasks go to one completion service, created in the constructor and shared by every call to
 * execute. Results are drained in the order they finish. Failed tasks are logged and skipped, and
 * null or empty models are dropped.
 */
package com.ibm.research.time_series.ml.analytics.model.trainer.orchestrator;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.model.CompositeModel;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateTrainerWrapper;
import com.ibm.research.time_series.ml.analytics.schedule.task.CacheMode;
import com.ibm.research.time_series.ml.analytics.schedule.task.DefaultUnivariateMultiAlgorithmsTrainingTask;
import com.ibm.research.time_series.ml.analytics.schedule.task.TrainingTask;
import com.ibm.research.time_series.ml.analytics.transform.season.UtilsDate;
import com.ibm.research.time_series.ml.data.TimeRange;
import com.ibm.research.time_series.ml.data.UtilsData;
import com.ibm.research.time_series.ml.data.time.interval.UtilsObservation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import unnamed.AbstractUnivariateOrchestrator;

public class JavaBasedPerKPIUnivariateTrainerOrchestrator<T> extends AbstractUnivariateOrchestrator<T> {
	private static final Logger logger = LogManager.getLogger(JavaBasedPerKPIUnivariateTrainerOrchestrator.class);
	/**
	 * ExecutorCompletionService hands back futures in completion order, not submission order. The
	 * returned list is therefore ordered by which tenant finished first.
	 */
	private final CompletionService<CompositeModel<Model<T>, T>> completionService;


	public JavaBasedPerKPIUnivariateTrainerOrchestrator(final ExecutorService service,
			final String orchestratorName) {
		super(orchestratorName);
		// Without an executor service the tasks run in the calling thread.
		completionService = new ExecutorCompletionService<>(service == null ? (Executor) Runnable::run : service);
	}
	

	@Override
	public Collection<CompositeModel<Model<T>, T>> execute(final Set<T> tenantIds,
			final BoundMultiTimeSeries<T, Double> timeSeriesData,
			final SortedMap<String, UnivariateTrainerWrapper<T>> trainers, final TimeRange allowedTimestamps,
			final CacheMode mode) {

		final List<TrainingTask<T>> trainingTasks = new ArrayList<>(tenantIds.size());

		for (T tenantId : tenantIds) {
			// The whole series is materialised as a list so its timestamps can be scanned for the
			// sampling interval.
			final List<Observation<Double>> timeSeries = timeSeriesData.get(tenantId).toList();
			// The timestamps are pulled out of the observations and turned into a plain list for
			// determineAggregationIntervalInMs. The resulting millisecond value goes to this
			// tenant's task.
			final long maxAggregationWindowForTenant = UtilsDate
					.determineAggregationIntervalInMs(UtilsData.asList(UtilsObservation.asIterableTime(timeSeries)));
			
			trainingTasks.add(new DefaultUnivariateMultiAlgorithmsTrainingTask<T>(tenantId, trainers, timeSeriesData,
					allowedTimestamps, maxAggregationWindowForTenant));
		}


		// An empty tenantIds set returns an empty list without submitting anything or blocking on
		// take().
		if (trainingTasks.isEmpty()) {
			return Collections.emptyList();
		}

        // The count is fixed before submission, so the collection loop calls take() exactly once
        // per submitted task and never waits for a result that will not come.
        final int totalSubmittedTasks = trainingTasks.size();
		for(TrainingTask<T> task : trainingTasks) {
			// With no executor given, submit runs the task right away in this thread, so all
			// training finishes before collection starts.
			completionService.submit(task);
		}


		final List<CompositeModel<Model<T>, T>> serializedTrainedModels = new ArrayList<>();

		// take() blocks until some task completes. Looping totalSubmittedTasks times drains every
		// submitted task once.
		for(int i = 0 ; i < totalSubmittedTasks ; i++){
			try {				
				final Future<CompositeModel<Model<T>, T>> tmpTask = completionService.take();
				final CompositeModel<Model<T>, T> baseModel = tmpTask.get();
				// Null or empty models are discarded. For example, three tenants with one empty
				// result yield a list of two models.
				if(null != baseModel && !baseModel.isEmpty())
					serializedTrainedModels.add(baseModel);
			} catch (Exception e) {
				// A task's own failure reaches here as the exception from get(). It is logged and
				// the loop moves to the next future, so one failing tenant does not stop the
				// others.
				logger.error(new Exception("TASK_CALL_FAILED", e));
			}
		}

		return serializedTrainedModels;

	}



}
