/*
 * Trains anomaly detection models on synthetic hourly data and checks them end to end. The helpers
 * build a seeded 21-day hourly sine for each seed and wrap one or two of these series as KPIs "a"
 * and "b". They then hand the data, with one parameter set per algorithm, to the per-KPI
 * orchestrator, giving every algorithm the same training window from T0 to END. Tests look trained
 * models up by name and feed them single observations at or after END, so they can check alarms,
 * streaming and sticky behaviour, pruning, threshold search and a serialization round trip. Each
 * test that needs models builds its own, so no model state passes between tests.
 */
package com.ibm.research.time_series.ml.anomaly_detection;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.BoundMultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.model.CompositeModel;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.model.ReadableModelConverter;
import com.ibm.research.time_series.ml.analytics.model.StickyFailureModel;
import com.ibm.research.time_series.ml.analytics.model.StreamingCompositeModel;
import com.ibm.research.time_series.ml.analytics.model.fit.pruning.MultivariateModelPruner;
import com.ibm.research.time_series.ml.analytics.model.fit.parameters.DefaultModelFittingParameters;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.anomaly_detection_threshold.AnomalyDetectionThresholdSelector;
import com.ibm.research.time_series.ml.analytics.model.fit.selection.anomaly_detection_threshold.ConvergentAnomalyDetectionThresholdSearcher;
import com.ibm.research.time_series.ml.analytics.model.trainer.MultivariateModelTrainer;
import com.ibm.research.time_series.ml.analytics.model.trainer.orchestrator.JavaBasedPerKPIUnivariateTrainerOrchestrator;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.ConfigurableAnomalyDetectionThreshold;
import com.ibm.research.time_series.ml.analytics.model.trainer.parameters.UnivariateParams;
import com.ibm.research.time_series.ml.analytics.serialization.UtilsJavaSerialization;
import com.ibm.research.time_series.ml.analytics.transform.PointwiseTransform;
import com.ibm.research.time_series.ml.analytics.transform.z.ZTransform;
import com.ibm.research.time_series.ml.analytics.util.Builder;
import com.ibm.research.time_series.ml.anomaly_detection.finite_domain.DefaultFiniteDomainModelTrainerParameters$Builder;
import com.ibm.research.time_series.ml.anomaly_detection.flat_line.DefaultFlatLineModelTrainerParameters;
import com.ibm.research.time_series.ml.anomaly_detection.flat_line.DefaultFlatLineModelTrainerParameters$Builder;
import com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds.DefaultForecastingBoundsModelTrainerParameters;
import com.ibm.research.time_series.ml.anomaly_detection.forecasting_bounds.DefaultForecastingBoundsModelTrainerParameters$Builder;
import com.ibm.research.time_series.ml.anomaly_detection.predominant_range.DefaultPredominantRangeModelTrainerParameters;
import com.ibm.research.time_series.ml.anomaly_detection.predominant_range.DefaultPredominantRangeModelTrainerParameters$Builder;
import com.ibm.research.time_series.ml.anomaly_detection.robust_bounds.DefaultRobustBoundsModelTrainerParameters;
import com.ibm.research.time_series.ml.anomaly_detection.robust_bounds.DefaultRobustBoundsModelTrainerParameters$Builder;
import com.ibm.research.time_series.ml.anomaly_detection.robust_bounds.RobustBoundsModel;
import com.ibm.research.time_series.ml.anomaly_detection.variant_invariant.DefaultVariantInvariantModelTrainerParameters;
import com.ibm.research.time_series.ml.anomaly_detection.variant_invariant.DefaultVariantInvariantModelTrainerParameters$Builder;
import com.ibm.research.time_series.ml.anomaly_detection.variant_invariant.VariantInvariantModel;
import com.ibm.research.time_series.ml.data.TimeRange;

import java.util.*;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.Test;

/** Anomaly detection models: train, configure, evaluate, fit, serialize. */
public class AnomalyDetectionJobsTest {
    static final long H = 3600_000L, T0 = 1704067200000L; // hourly, from Monday 2024-01-01 UTC
    static final int DAYS = 21;
    /**
     * 21 days of 24 ticks is 504 hourly ticks, so the last training tick is T0 + 503 * H and END =
     * T0 + 504 * H; END is also the right edge of every training window built by train.
     */
    public static final long END = T0 + DAYS * 24 * H; // first tick after the training data

    /** hourly daily sine around 50 with amplitude 20 and unit noise; optional drops to 0 */
    static BoundTimeSeries<Double> series(long seed, int... drops) {
        Random r = new Random(seed);
        TSBuilder<Double> b = new TSBuilder<>();
        // Tick i carries expected(i) plus standard normal noise; the fixed seed makes every run
        // produce the same values, so the alarm counts asserted below stay reproducible.
        for (int i = 0; i < DAYS * 24; i++) b.add(T0 + i * H, expected(i) + r.nextGaussian());
        // Each drop hour falls inside 0..503, so it adds a second observation at a tick that
        // already holds a sine value; the reducer below settles these duplicates.
        for (int d : drops) b.add(T0 + d * H, 0.0);
        // The reducer takes the last element of the list gathered at a tick, which the pruning
        // test relies on being the 0.0 drop rather than the sine value added first.
        return b.result(l -> l.get(l.size() - 1));
    }

    /**
     * The period is 24 hours: hour 6 gives 50 + 20 = 70, hour 18 gives 30, and hours 0, 12 and 504
     * give 50, since 504 is a whole number of days.
     */
    static double expected(long hour) { return 50 + 20 * Math.sin(2 * Math.PI * hour / 24); }

    /**
     * A null b yields a single-KPI collection holding only "a", which the single-KPI tests use.
     */
    static BoundMultiTimeSeries<String, Double> data(BoundTimeSeries<Double> a, BoundTimeSeries<Double> b) {
        Map<String, BoundTimeSeries<Double>> m = new HashMap<>();
        m.put("a", a);
        if (b != null) m.put("b", b);
        return new BoundMultiTimeSeries<>(m);
    }

    /**
     * The order of this list is asserted in configuresEachAlgorithmThroughItsBuilder, so
     * reordering it breaks that test; robust bounds also gets a seasonal window of the same 21
     * days and UTC as its system time zone.
     */
    static List<UnivariateParams> allParams() {
        return Arrays.asList(
            new DefaultFlatLineModelTrainerParameters$Builder().setMaxTrainingWindowDays(DAYS).build(),
            new DefaultFiniteDomainModelTrainerParameters$Builder().setMaxTrainingWindowDays(DAYS).build(),
            new DefaultPredominantRangeModelTrainerParameters$Builder().setMaxTrainingWindowDays(DAYS).build(),
            new DefaultVariantInvariantModelTrainerParameters$Builder().setMaxTrainingWindowDays(DAYS).build(),
            new DefaultForecastingBoundsModelTrainerParameters$Builder().setMaxTrainingWindowDays(DAYS).build(),
            new DefaultRobustBoundsModelTrainerParameters$Builder().setMaxTrainingWindowDays(DAYS)
                .setMaxSeasonalTrainingWindowDays(DAYS).setSystemTimeZone("UTC").build());
    }

    static Collection<? extends CompositeModel<Model<String>, String>> train(BoundMultiTimeSeries<String, Double> mts,
            List<UnivariateParams> params, ExecutorService service) {
        Map<String, TimeRange> windows = new HashMap<>();
        // Windows are keyed by model name, and every algorithm gets the full T0..END range;
        // trainsModelsForSeveralKpisAtOnce expects that an empty window map trains nothing.
        for (UnivariateParams p : params) windows.put(p.getModelName(), new TimeRange(T0, END));
        // The executor is passed as given: single-KPI callers pass null, while the multi-KPI test
        // passes a two-thread pool.
        return new JavaBasedPerKPIUnivariateTrainerOrchestrator<String>(service, "tenant").train(mts, params, windows);
    }

    /** the composite model trained by all algorithms for the KPI "a" */
    public static CompositeModel<Model<String>, String> trainedComposite() {
        // With only KPI "a" there is one composite, so the first element is the one; seed 1 is the
        // same "a" series used by the multi-KPI test.
        return train(data(series(1), null), allParams(), null).iterator().next();
    }

    static Map<String, Model<String>> byName(CompositeModel<Model<String>, String> composite) {
        Map<String, Model<String>> m = new HashMap<>();
        // A later model with the same name would replace an earlier one; the tests expect one
        // model per algorithm name.
        for (Model<String> model : composite) m.put(model.getName(), model);
        return m;
    }

    static Collection<EvaluatedKPIData<String>> eval(Model<String> model, long tick, double value) {
        // The evaluation is stateful: the composite test shows that a tick at or before the last
        // evaluated one yields nothing, so calls on one model should use increasing ticks.
        return model.evaluate(Collections.singletonMap("a", new Observation<>(tick, value)));
    }

    static boolean anomalous(Collection<EvaluatedKPIData<String>> results, String modelName) {
        // Results from other models and non-anomalous results are ignored, so an empty collection
        // counts as not anomalous.
        return results.stream().anyMatch(e -> e.isAnomalous() && e.getModelName().equals(modelName));
    }

    @Test
    void trainsModelsForSeveralKpisAtOnce() throws Exception {
        // Shutting the pool down in finally stops its threads even when train throws.
        ExecutorService service = java.util.concurrent.Executors.newFixedThreadPool(2);
        Collection<? extends CompositeModel<Model<String>, String>> models;
        try {
            models = train(data(series(1), series(2)), allParams(), service);
        } finally {
            service.shutdown();
        }
        assertEquals(2, models.size());
        Set<String> kpis = new HashSet<>();
        for (CompositeModel<Model<String>, String> c : models) {
            kpis.addAll(c.getInputs());
            // predominantRange is not in the required set, so the check passes whether or not that
            // algorithm yields a model here; the message lists the names found.
            assertTrue(byName(c).keySet().containsAll(Arrays.asList("robustBounds", "flatLine", "finiteDomain", "variantInvariant", "forecastingBounds")), byName(c).keySet().toString());
            assertTrue(byName(c).get("robustBounds") instanceof RobustBoundsModel, "seasonal robust bounds model expected");
        }
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), kpis);
        // with no training window for any algorithm nothing is trained
        assertTrue(new JavaBasedPerKPIUnivariateTrainerOrchestrator<String>(null, "t").train(data(series(1), null), allParams(), new HashMap<>()).isEmpty());
    }

    @Test
    void configuresEachAlgorithmThroughItsBuilder() {
        DefaultRobustBoundsModelTrainerParameters rb = new DefaultRobustBoundsModelTrainerParameters$Builder()
            .setMaxTrainingWindowDays(7).setRetrainingIntervalMinutes(60).setAnomalyDetectionThreshold(2.5)
            .setMinimumWindowWidthMinutes(30).setSystemTimeZone("Europe/Paris").setSpikeThreshold(4).build();
        // Days and minutes become milliseconds: 7 * 86,400,000 for the window, 60 * 60,000 =
        // 3,600,000 for retraining and 30 * 60,000 = 1,800,000 for the minimum window width.
        assertEquals(7 * 86400_000L, rb.getTrainingWindowSize());
        assertEquals(3600_000L, rb.getRetrainingInterval());
        assertEquals(2.5, rb.getAnomalyDetectionThreshold());
        assertEquals(1800_000L, rb.getMinimumWindowWidth());
        assertEquals("Europe/Paris", rb.getSystemTimeZone().getID());
        assertEquals("robustBounds", rb.getModelName());
        // Rebuilding from rb through setParameters must give an equal object, so every field must
        // carry over.
        assertEquals(rb, new DefaultRobustBoundsModelTrainerParameters$Builder().setParameters(rb).build());
        DefaultFlatLineModelTrainerParameters fl = new DefaultFlatLineModelTrainerParameters$Builder().setSlidingWindowSize(6).build();
        assertEquals(fl, new DefaultFlatLineModelTrainerParameters$Builder().setParameters(fl).build());
        DefaultPredominantRangeModelTrainerParameters pr = new DefaultPredominantRangeModelTrainerParameters$Builder().setSlidingWindowSize(6).build();
        assertEquals(pr, new DefaultPredominantRangeModelTrainerParameters$Builder().setParameters(pr).build());
        assertNotNull(rb.getPreprocessingTrainer());
        assertNotNull(rb.getModelTrainer());

        DefaultForecastingBoundsModelTrainerParameters fb = new DefaultForecastingBoundsModelTrainerParameters$Builder()
            .setConfidence(0.99).setExtremeValueThreshold(1e6).setExtremeOutlierFlatCheck(false).build();
        assertEquals(0.99, fb.getConfidence());
        assertEquals(1e6, fb.getExtremeValueThreshold());
        assertFalse(fb.extremeOutlierFlatCheck());

        DefaultVariantInvariantModelTrainerParameters vi = new DefaultVariantInvariantModelTrainerParameters$Builder()
            .setAnomalyDetectionThreshold(-4).setDataAvailabilityThreshold(80).build();
        assertEquals(-4.0, vi.getAnomalyDetectionThreshold());
        assertEquals(80.0, vi.getDataAvailabilityThreshold());
        assertEquals(Arrays.asList("flatLine", "finiteDomain", "predominantRange", "variantInvariant", "forecastingBounds", "robustBounds"),
            allParams().stream().map(UnivariateParams::getModelName).collect(java.util.stream.Collectors.toList()));
        for (UnivariateParams p : allParams()) assertTrue(String.valueOf(p).contains(p.getModelName()), p.getModelName());

        // values the builder checks refuse
        assertThrows(IllegalArgumentException.class, () -> new DefaultFlatLineModelTrainerParameters$Builder().setMaxTrainingWindowDays(-1));
        // Each setter checks its argument at once, before build is called: a negative window, a
        // zero interval, a fitting threshold above 1, an unknown zone ID or a zero sample size
        // throws.
        assertThrows(IllegalArgumentException.class, () -> new DefaultFiniteDomainModelTrainerParameters$Builder().setRetrainingIntervalMinutes(0));
        assertThrows(IllegalArgumentException.class, () -> new DefaultPredominantRangeModelTrainerParameters$Builder().setSystemModelFittingThreshold(1.5));
        assertThrows(IllegalArgumentException.class, () -> new DefaultRobustBoundsModelTrainerParameters$Builder().setSystemTimeZone("Mars/Olympus"));
        assertThrows(IllegalArgumentException.class, () -> new DefaultRobustBoundsModelTrainerParameters$Builder().setMinimumSampleSize(0));
    }

    @Test
    void flagsAnInjectedAnomalyButNotNormalPoints() {
        CompositeModel<Model<String>, String> composite = trainedComposite();
        // At END, expected gives 50, because 504 hours is 21 whole days.
        long t = END;
        assertFalse(composite.evaluate(Collections.singletonMap("a", new Observation<>(t, expected(DAYS * 24)))).stream()
            .anyMatch(EvaluatedKPIData::isAnomalous));
        // expected(505) is about 55.2, so -100 lies about 155 below it, far outside the
        // 20-amplitude swing plus unit noise.
        Collection<EvaluatedKPIData<String>> low = composite.evaluate(Collections.singletonMap("a", new Observation<>(t + H, -100.0)));
        assertTrue(anomalous(low, "variantInvariant"), low.toString());
        assertTrue(anomalous(low, "robustBounds"), low.toString());
        // a tick at or before the last evaluated one is ignored
        assertTrue(composite.evaluate(Collections.singletonMap("a", new Observation<>(t, -100.0))).isEmpty());
        Model<String> robust = byName(composite).get("robustBounds");
        // Ticks keep advancing (t + 2H, then t + 3H) so the model does not drop them as stale; 500
        // is far above the band, while the expected value at t + 3H lies on the curve.
        assertTrue(anomalous(eval(robust, t + 2 * H, 500.0), "robustBounds"));
        assertFalse(anomalous(eval(robust, t + 3 * H, expected(DAYS * 24 + 3)), "robustBounds"));

        // The new streaming composite has evaluated nothing yet, so it accepts tick t again even
        // though the composite above has moved past it.
        StreamingCompositeModel<Model<String>, String> streaming = new StreamingCompositeModel<>("s", new TimeRange(T0, END));
        streaming.add(byName(composite).get("variantInvariant"));
        assertTrue(anomalous(eval(streaming, t, -100.0), "variantInvariant"));
        assertFalse(anomalous(eval(streaming, t + H, 50.0), "variantInvariant"));
    }

    @Test
    void stickyFailureKeepsAnAlarmWhileDataIsMissing() {
        // Built directly, without training: -100 is flagged and 50, the centre passed to the
        // transform, is not, as the assertions below show.
        Model<String> vi = new VariantInvariantModel<>("a", new ZTransform(50.0, 10.0), -3.0, new TimeRange(T0, END));
        // With a count of 2, the alarm repeats for the next two NaN observations, the third NaN
        // gives no result, and a normal value after that gives none either.
        StickyFailureModel<String> sticky = new StickyFailureModel<>(vi, 2);
        assertTrue(anomalous(eval(sticky, END, -100.0), "variantInvariant"));
        assertTrue(anomalous(eval(sticky, END + H, Double.NaN), "variantInvariant"));
        assertTrue(anomalous(eval(sticky, END + 2 * H, Double.NaN), "variantInvariant"));
        assertTrue(eval(sticky, END + 3 * H, Double.NaN).isEmpty());
        assertTrue(eval(sticky, END + 4 * H, 50.0).isEmpty());
    }

    @Test
    void prunesModelsThatAlarmTooOftenOnTheirTrainingData() {
        // Seed 3 with drops at hours 10, 100, 200 and 300 puts four zeros, 50 to about 67 below
        // the sine, among 504 points, which is about 0.8%.
        BoundMultiTimeSeries<String, Double> mts = data(series(3, 10, 100, 200, 300), null);
        // Read as a share of 504 points, 0.001 allows less than one alarm while 0.05 allows about
        // 25, matching the four drops getting this model pruned and the lenient one kept.
        List<UnivariateParams> strict = Collections.singletonList(new DefaultVariantInvariantModelTrainerParameters$Builder()
            .setMaxTrainingWindowDays(DAYS).setSystemModelFittingThreshold(0.001).build());
        List<UnivariateParams> lenient = Collections.singletonList(new DefaultVariantInvariantModelTrainerParameters$Builder()
            .setMaxTrainingWindowDays(DAYS).setSystemModelFittingThreshold(0.05).build());
        assertTrue(byName(train(mts, strict, null).iterator().next()).get("variantInvariant").isPruned());
        assertFalse(byName(train(mts, lenient, null).iterator().next()).get("variantInvariant").isPruned());

        // The trainer ignores its inputs and returns two variant invariant models on KPI "a" that
        // differ only in threshold, so the pruner alone decides which survives.
        MultivariateModelTrainer<String> trainer = new MultivariateModelTrainer<String>() {
            public String getModelName() { return "multi"; }
            public void setExecutorService(ExecutorService pool) { }
            public CompositeModel<Model<String>, String> train(Map<String, PointwiseTransform<Observation<Double>, Observation<Double>>> t,
                    BoundMultiTimeSeries<String, Double> data) {
                CompositeModel<Model<String>, String> c = new CompositeModel<>("multi", new TimeRange(T0, END));
                c.add(new VariantInvariantModel<>("a", new ZTransform(50.0, 14.0), -3.0, new TimeRange(T0, END)));
                // A threshold of -0.5 flags many more of the sine's points than -3; the asserts
                // expect the models in insertion order, with this second one pruned.
                c.add(new VariantInvariantModel<>("a", new ZTransform(50.0, 14.0), -0.5, new TimeRange(T0, END)));
                return c;
            }
        };
        // The pruner is given an empty transform map and the dropped-value data; the test expects
        // it to mark, under a 0.05 fitting threshold, only the model that alarms too often.
        CompositeModel<Model<String>, String> pruned = new MultivariateModelPruner<>(
            new DefaultModelFittingParameters.Builder().setSystemModelFittingThreshold(0.05).build(), trainer).train(new HashMap<>(), mts);
        Iterator<Model<String>> it = pruned.iterator();
        assertFalse(it.next().isPruned());
        assertTrue(it.next().isPruned());
    }

    /** builds variant invariant models with a configurable threshold, for the threshold search */
    static final class ViBuilder implements Builder<Model<String>>, ConfigurableAnomalyDetectionThreshold<ViBuilder> {
        /**
         * The searcher sets this before each build; it stays 0 until then.
         */
        double threshold;
        /**
         * Each build makes a new model with the current threshold, so the selector can try
         * candidate thresholds one after another.
         */
        public Model<String> build() { return new VariantInvariantModel<>("a", new ZTransform(50.0, 14.0), threshold, new TimeRange(T0, END)); }
        public ViBuilder setAnomalyDetectionThreshold(double t) { threshold = t; return this; }
    }

    @Test
    void bisectionSearchSelectsAThresholdWithinTheAnomalyBudget() {
        BoundMultiTimeSeries<String, Double> mts = data(series(4), null);
        // The bisection takes its bounds -6 to -0.1, the 10% fitting threshold and the 1e-3
        // tolerance from these parameters.
        DefaultRobustBoundsModelTrainerParameters params = new DefaultRobustBoundsModelTrainerParameters$Builder()
            .setAnomalyDetectionThreshold(-0.1).setLowerSearchLimit(-6).setUpperSearchLimit(-0.1)
            .setSystemModelFittingThreshold(0.1).setTolerance(1e-3).build();
        VariantInvariantModel<String> selected = (VariantInvariantModel<String>) new AnomalyDetectionThresholdSelector<String, ViBuilder>(
            ConvergentAnomalyDetectionThresholdSearcher.newBisectionSearch(params), new ViBuilder()).select(mts);
        // 10% of 504 hourly points is 50.4, truncated to a budget of 50.
        int budget = (int) (0.1 * DAYS * 24);
        int count = 0;
        // The result sizes are summed over all 504 training points in increasing tick order, so no
        // point is dropped as stale.
        for (Observation<Double> o : mts.get("a")) count += eval(selected, o.getTimeTick(), o.getValue()).size();
        // The accepted range is 35 to 50: never over the budget and at most 15 below it.
        assertTrue(count <= budget && count >= budget - 15, "count " + count + " budget " + budget);
    }

    @Test
    void serializesAndPrintsModels() {
        CompositeModel<Model<String>, String> composite = trainedComposite();
        Model<String> robust = byName(composite).get("robustBounds");
        Model<String> vi = byName(composite).get("variantInvariant");
        // The readable JSON must show the model name, the trained threshold of -3.0 and the
        // ZTransform preprocessing.
        String json = ReadableModelConverter.convert(vi);
        assertTrue(json.contains("\"name\" : \"variantInvariant\""), json);
        assertTrue(json.contains("\"anomalyDetectionThreshold\" : -3.0"), json);
        assertTrue(json.contains("\"preprocessing\" : \"ZTransform["), json);
        assertTrue(composite.toString().contains("robustBounds={"), composite.toString());
        String sticky = new StickyFailureModel<>(vi, 2).toString();
        assertTrue(sticky.contains("\"model\" : {") && sticky.contains("\"anomalyDetectionThreshold\" : -3.0"), sticky);

        for (Model<String> m : Arrays.asList(robust, vi, composite)) {
            @SuppressWarnings("unchecked")
            Model<String> back = (Model<String>) UtilsJavaSerialization.bytes2obj(UtilsJavaSerialization.obj2bytes(m), m.getClass().getName());
            assertEquals(m.getClass(), back.getClass());
            assertEquals(m.getTrainingWindow(), back.getTrainingWindow());
            // END lies on a day boundary, so expected(5) is the normal value for END + 5H; 500 and
            // -100 are far above and below it.
            for (double v : new double[] {expected(5), 500.0, -100.0}) {
                assertEquals(anomalous(eval(m, END + H * 5, v), m.getName()), anomalous(eval(back, END + H * 5, v), m.getName()));
            }
        }
    }
}
