/*
 * Drives constraint and non-constraint k-means and k-shape from Java through the Scala objects,
 * using their MODULE$ singletons and the generated $default$ methods in place of omitted Scala
 * arguments. Helpers build ScalaMultiTimeSeries from value lists, keyed by list position. Each
 * trained model must split the series into two known halves, both as trained and after a save and
 * load through an in-memory byte stream. The last check is that a k-shape run that fails comes
 * back as None.
 */
package com.ibm.research.time_series.ml.scala_api.clustering;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.KMeans$;
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.KMeans$ComputeCentroids$;
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.KMeans$ReferenceCentroids$;
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers.ConstraintKMeansModel;
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers.ConstraintKMeansModel$;
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers.NonConstraintKMeansModel;
import com.ibm.research.time_series.ml.scala_api.clustering.k_means.containers.NonConstraintKMeansModel$;
import com.ibm.research.time_series.ml.scala_api.clustering.k_shape.KShape$;
import com.ibm.research.time_series.ml.scala_api.clustering.k_shape.containers.KShapeModel;
import com.ibm.research.time_series.ml.scala_api.clustering.k_shape.containers.KShapeModel$;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import scala.Function2;
import scala.Function4;
import scala.Option;
import scala.collection.JavaConverters$;
import scala.runtime.BoxesRunTime;

import static org.junit.jupiter.api.Assertions.*;

/** K-means and k-shape through the Scala API, and the models' load. */
class ScalaClusteringApiTest {

    static double d(Object o) {
        // Values cross Scala function boundaries as Object. This unwraps the boxed double.
        return BoxesRunTime.unboxToDouble(o);
    }

    static ScalaMultiTimeSeries<Integer, Object> multi(List<List<Object>> values) {
        List<TimeSeries<Object>> series = new ArrayList<>();
        for (List<Object> v : values) series.add(TimeSeries.list(v));
        // The tests address each series by its position in the list as its key.
        return new ScalaMultiTimeSeries<>(MultiTimeSeries.fromTimeSeriesList(series));
    }

    // series 0..2 step up, 3..5 step down, far apart
    static ScalaMultiTimeSeries<Integer, Object> steps() {
        List<List<Object>> values = new ArrayList<>();
        // Up-steps: series i starts at 0.1 * i, jumps to 1000 and dips to 1000 - i. The down-steps
        // below are the mirror image, so the two groups are far apart.
        for (int i = 0; i < 3; i++) values.add(Arrays.<Object>asList(0.1 * i, 0.0, 0.0, 1000.0, 1000.0 - i, 1000.0));
        for (int i = 0; i < 3; i++) values.add(Arrays.<Object>asList(1000.0, 1000.0 + i, 1000.0, 0.0, 0.1 * i, 0.0));
        return multi(values);
    }

    static void assertSeparates(ScalaTimeSeriesClusteringModel<?> model, ScalaMultiTimeSeries<Integer, ?> mts, int half) {
        assertEquals(2, model.centroids().size());
        int first = predict(model, mts, 0);
        assertNotEquals(first, predict(model, mts, half));
        // All series in the first half must share one label and all in the second half the other;
        // 1 - first assumes the labels are 0 and 1.
        for (int i = 0; i < 2 * half; i++) assertEquals(i < half ? first : 1 - first, predict(model, mts, i), "series " + i);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int predict(ScalaTimeSeriesClusteringModel model, ScalaMultiTimeSeries<Integer, ?> mts, int key) {
        return model.predict(new ScalaTimeSeries(mts.mts().getTimeSeries(key)));
    }

    static <M> M reload(ScalaTimeSeriesClusteringModel<?> model, Function<ByteArrayInputStream, M> load) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Saves to memory and loads back from the same bytes, with no file involved.
        model.save(out);
        return load.apply(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Combines two values by their weights (a * wa + b * wb). For example, a = 0, b = 0.2, wa = wb
     * = 0.5 gives 0.1.
     */
    static final Function4<Object, Object, Object, Object, Object> WEIGHTED_SUM = (a, b, wa, wb) -> d(a) * d(wa) + d(b) * d(wb);

    @Test
    void kMeansWithComputedAndReferenceCentroidsAndModelLoad() throws IOException {
        ScalaMultiTimeSeries<Integer, Object> mts = steps();
        // The intersection cast makes the lambda implement Serializable as well as Function2.
        Function2<Object, Object, Object> abs = (Function2<Object, Object, Object> & Serializable) (a, b) -> Math.abs(d(a) - d(b));
        ConstraintKMeansModel<Object> constraint = KMeans$.MODULE$.trainConstraint(mts, abs, WEIGHTED_SUM, KMeans$ComputeCentroids$.MODULE$.apply(2), 2, 0.0);
        assertSeparates(constraint, mts, 3);
        // a centroid is the mean of its members
        assertEquals(0.1, d(constraint.centroids().apply(predict(constraint, mts, 0)).first().getValue()), 1e-9);
        assertSeparates(reload(constraint, ConstraintKMeansModel$.MODULE$::load), mts, 3);

        Function2<BoundTimeSeries<Object>, BoundTimeSeries<Object>, Object> euclid = (Function2<BoundTimeSeries<Object>, BoundTimeSeries<Object>, Object> & Serializable) (s1, s2) -> {
            // Iterates over the first series' length, so both series must be the same length.
            List<Observation<Object>> a = s1.toList(), b = s2.toList();
            double sum = 0;
            for (int i = 0; i < a.size(); i++) sum += Math.pow(d(a.get(i).getValue()) - d(b.get(i).getValue()), 2);
            return Math.sqrt(sum);
        };
        // One reference centroid from each group: series 1 steps up and series 4 steps down.
        List<BoundTimeSeries<Object>> reference = Arrays.asList(mts.mts().getTimeSeries(1).materialize(), mts.mts().getTimeSeries(4).materialize());
        NonConstraintKMeansModel<Object> nonConstraint = KMeans$.MODULE$.trainNonConstraint(mts, euclid, WEIGHTED_SUM,
                KMeans$ReferenceCentroids$.MODULE$.apply(JavaConverters$.MODULE$.asScalaBufferConverter(reference).asScala()), 2, 0.0);
        assertSeparates(nonConstraint, mts, 3);
        assertSeparates(reload(nonConstraint, NonConstraintKMeansModel$.MODULE$::load), mts, 3);
    }

    // series 0..3 are shifted bumps, 4..7 shifted sawtooths
    static ScalaMultiTimeSeries<Integer, Object> shapes() {
        List<List<Object>> values = new ArrayList<>();
        for (int k = 0; k < 8; k++) {
            List<Object> v = new ArrayList<>();
            for (int t = 0; t < 32; t++) {
                // Bumps are shifted by 2k and sawtooths by k - 4, so members of a group differ by
                // phase.
                int u = t - (k < 4 ? k * 2 : k - 4);
                // Above a baseline of 3 with amplitude 1 + k % 4, either a Gaussian bump centred
                // on u = 10 or three 8-sample teeth over u in [0, 24).
                v.add(3.0 + (1 + k % 4) * (k < 4 ? Math.exp(-Math.pow(u - 10, 2) / 8.0) : (u >= 0 && u < 24 ? (u % 8) / 8.0 : 0.0)));
            }
            values.add(v);
        }
        return multi(values);
    }

    @Test
    void kShapeRunSeedUpdateAndModelLoad() throws IOException {
        ScalaMultiTimeSeries<Integer, Object> mts = shapes();
        // Java cannot omit Scala default arguments, so the fourth and fifth are fetched from the
        // generated default methods.
        Option<KShapeModel> run = KShape$.MODULE$.run(mts, 2, 10, KShape$.MODULE$.run$default$4(mts), KShape$.MODULE$.run$default$5(mts));
        assertSeparates(run.get(), mts, 4);
        assertSeparates(reload(run.get(), KShapeModel$.MODULE$::load), mts, 4);

        List<BoundTimeSeries<Object>> seeds = Arrays.asList(mts.mts().getTimeSeries(0).materialize(), mts.mts().getTimeSeries(4).materialize());
        // Seeds the two clusters with the first bump and the first sawtooth.
        Option<KShapeModel> seeded = KShape$.MODULE$.runWithSeed(mts, JavaConverters$.MODULE$.asScalaBufferConverter(seeds).asScala(), 10, true);
        assertSeparates(seeded.get(), mts, 4);
        // Updating the seeded model with the same series must keep the same split.
        assertSeparates(KShape$.MODULE$.update(mts, seeded.get(), true, 2).get(), mts, 4);
        // a failing Java run is reported as None
        assertTrue(KShape$.MODULE$.run(mts, 9, 10, true, KShape$.MODULE$.run$default$5(mts)).isEmpty());
    }
}
