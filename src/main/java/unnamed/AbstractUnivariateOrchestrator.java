/*
 * Turns a bound multi-series view, a collection of per-model parameters and a map of per-model
 * training windows into composite models, leaving the training itself to the subclass's execute
 * method. train checks its three arguments and returns an empty list when there are no parameters,
 * no windows or no keys. Otherwise it finds the window with the earliest start, builds one trainer
 * wrapper per parameter whose model name has a window, and passes these to execute. It also passes
 * a cache mode chosen by whether a tenant indicator is set. The tenant indicator is fixed at
 * construction and prefixes every log line.
 */
package unnamed;

import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.ml.analytics.AlgorithmOrderComparator;
import com.ibm.research.time_series.ml.analytics.model.CompositeModel;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.trainer.UnivariateTrainerWrapper;
import com.ibm.research.time_series.ml.analytics.model.trainer.orchestrator.UnivariateTrainerOrchestrator;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.UnivariateParams;
import com.ibm.research.time_series.ml.analytics.schedule.task.CacheMode;
import com.ibm.research.time_series.ml.analytics.util.UtilsText;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The root class for classes implementing {@link UnivariateTrainerOrchestrator} providing
 * a concrete implementation of {@link UnivariateTrainerOrchestrator#train(BoundMultiTimeSeries, Collection, Map)}
 * that is consistent across concrete implementations.
 *
 * @param <T>
 *      See <a href="UnivariateTrainerOrchestrator.html">{@code UnivariateTrainerOrchestrator}</a>.
 */
public abstract class AbstractUnivariateOrchestrator<T> implements UnivariateTrainerOrchestrator<T> {

    /** the logger */
    private static final Logger logger = LogManager.getLogger(AbstractUnivariateOrchestrator.class);
    /** see {@link AlgorithmOrderComparator} */
    private static final AlgorithmOrderComparator algorithmOrderComparator = new AlgorithmOrderComparator();

    /** the tenant id */
    private final String tenantIndicator;
    /** true, if this container has a tenant id defined */
    private final boolean hasTenant;

    /**
     * A constructor
     *
     * @param tenantIndicator
     *          see {@link UtilsText#getTenantIndicator(String)}
     */
    public AbstractUnivariateOrchestrator(final String tenantIndicator) {
        this.tenantIndicator = UtilsText.getTenantIndicator(tenantIndicator);
        // hasTenant is computed once from the normalized indicator and later picks the cache mode
        // for execute: ON_TASK_EXECUTION when true, NONE otherwise.
        this.hasTenant = !this.tenantIndicator.isEmpty();
    }

    @Override
    public Collection<? extends CompositeModel<Model<T>, T>> train(
        final BoundMultiTimeSeries<T, Double> view,
        final Collection<UnivariateParams> parameters,
        final Map<String, TimeRange> timeRangeMap
    ) {
        // argument validation
        if (view == null) {
            throw new NullPointerException("The data view cannot be null");
        }
        if (parameters == null) {
            throw new NullPointerException("The parameter collection cannot be null");
        }
        if (timeRangeMap == null) {
            throw new NullPointerException("The training windows cannot be null");
        }

        // if the parameter collection is empty, there is no reason to proceed
        if ((parameters.isEmpty()) || (timeRangeMap.isEmpty())) {
            // A wrapper needs both a parameter and a window for the same model name, so either
            // collection being empty leaves nothing to train; this returns before the stopwatch
            // starts.
            logger.info(String.format("%s Univariate training completed, no algorithms to train on", tenantIndicator));
            return Collections.emptyList();
        }

        // if the view is empty, there is no reason to proceed
        final Set<T> keySet = view.keySet();
        // Tested after the parameter checks, so a call with no parameters and an empty view logs
        // the no-algorithms message instead of this one.
        if (keySet.isEmpty()) {
            logger.info(String.format("%s Univariate training completed, the data source has no KPIs to train on", tenantIndicator));
            return Collections.emptyList();
        }

        // Timing covers trainer setup and execute, but not the argument checks or the key-set
        // fetch.
        final StopWatch trainingTime = new StopWatch();
        trainingTime.start();

        // find the training window with the earliest start
        TimeRange minimumTw = timeRangeMap.values().iterator().next();
        // The map is non-empty here, so its first window is a valid seed. Strict greater-than
        // keeps the first of several equal starts: starts 500, 200, 200 pick the first 200. All
        // windows count, including those with no matching parameter.
        for (TimeRange tw : timeRangeMap.values()) {
            if( minimumTw.getStartTimestamp() > tw.getStartTimestamp() ) {
                minimumTw = tw;
            }
        }

        // a place to store model trainers for this execution
        final SortedMap<String, UnivariateTrainerWrapper<T>> trainerMap = new TreeMap<>(algorithmOrderComparator);

        // copy in the training parameters
        for(final UnivariateParams param : parameters) {
            final String modelName = param.getModelName();
            // Parameters whose model name has no window are dropped. If the comparator ranks two
            // names equal, the later parameter's wrapper replaces the earlier one.
            if (timeRangeMap.get(modelName) != null) {
                final UnivariateTrainerWrapper<T> trainerWrapper = new UnivariateTrainerWrapper<>(
                    param.getPreprocessingTrainer(),
                    param.getModelTrainer(),
                    timeRangeMap.get(modelName)
                );

                // trainerMap is ordered by AlgorithmOrderComparator, so execute sees the trainers
                // in that order and not in the order of the parameters.
                trainerMap.put(modelName, trainerWrapper);
            }
        }

        // The key set is handed on as already fetched, so execute does not call keySet again.
        // trainerMap may be empty if no parameter name matched a window.
        final Collection<CompositeModel<Model<T>, T>> compositeModelList = execute(
            keySet,
            view,
            trainerMap,
            minimumTw,
            hasTenant ? CacheMode.ON_TASK_EXECUTION : CacheMode.NONE
        );

        // The map is cleared once execute returns, so execute must not keep it for later use.
        trainerMap.clear();

        trainingTime.stop();

        // Average time per produced model: 1500 ms over 4 models gives "(375.00 ms / KPI)". No
        // average is computed when nothing was produced, which avoids a division by zero.
        final String perModelTime = compositeModelList.isEmpty() ?
            "" :
            String.format("(%.2f ms / KPI)", Double.valueOf(1.0 * trainingTime.getTime() / compositeModelList.size()));

        // The elapsed time is printed through StopWatch's own string form.
        logger.info(String.format(
            "%s Univariate training completed in %s, %d composite models were produced %s",
            tenantIndicator,
            trainingTime,
            compositeModelList.size(),
            perModelTime
        ));

        return compositeModelList;
    }

    /**
     * train calls isEmpty and size on the result, so implementations must return a non-null
     * collection, one composite model per trained key.
     */
    abstract protected Collection<CompositeModel<Model<T>, T>> execute(
        final Set<T> keySet,
        final BoundMultiTimeSeries<T, Double> view,
        final SortedMap<String, UnivariateTrainerWrapper<T>> trainerMap,
        final TimeRange minimumTimeRange,
        final CacheMode cacheMode
    );

}
