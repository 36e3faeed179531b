/*
 * Writes models and History objects with KryoSerializer and reads them back by class name. For a
 * model the copy must have the same class and inputs and flag the same number of anomalies as the
 * source for the same points, both with and without compression. For a History the copy must keep
 * its depth and elements, whether it was filled by add or by addAll.
 */
package com.ibm.research.time_series.ml.analytics.serialization;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.ml.analytics.evaluation.EvaluatedKPIData;
import com.ibm.research.time_series.ml.analytics.model.CompositeModel;
import com.ibm.research.time_series.ml.analytics.model.Model;
import com.ibm.research.time_series.ml.analytics.util.History;
import com.ibm.research.time_series.ml.anomaly_detection.AnomalyDetectionJobsTest;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** Models and histories written with Kryo read back the same. */
public class KryoSerializerTest {

    @Test
    void modelsReadBackEvaluateTheSame() {
        CompositeModel<Model<String>, String> composite = AnomalyDetectionJobsTest.trainedComposite();
        // Both the plain and the compressed form are checked.
        for (boolean compressed : new boolean[] {false, true}) {
            KryoSerializer kryo = new KryoSerializer(compressed);
            // A single member of the composite as well as the whole composite.
            for (Model<String> m : Arrays.asList(composite.iterator().next(), composite)) {
                @SuppressWarnings("unchecked")
                Model<String> back = (Model<String>) kryo.bytes2obj(kryo.obj2bytes(m), m.getClass().getName());
                assertEquals(m.getClass(), back.getClass());
                assertEquals(m.getInputs(), back.getInputs());
                for (double v : new double[] {55.0, 500.0, -100.0}) {
                    // The evaluation time is one hour after the end of the training data.
                    long t = AnomalyDetectionJobsTest.END + 3600_000L;
                    // A typical, a very high and a negative value; only the count of anomalous
                    // results is compared.
                    assertEquals(anomalies(m.evaluate(Collections.singletonMap("a", new Observation<>(t, v)))),
                            anomalies(back.evaluate(Collections.singletonMap("a", new Observation<>(t, v)))));
                }
            }
        }
    }

    private static long anomalies(Collection<EvaluatedKPIData<String>> results) {
        return results.stream().filter(EvaluatedKPIData::isAnomalous).count();
    }

    @Test
    void historyKeepsItsDepthAndElements() {
        History<Integer> history = new History<>(2, 3);
        // With depth 3 adding 1 to 4 leaves 2, 3, 4.
        for (int i = 1; i <= 4; i++) history.add(i);
        KryoSerializer kryo = new KryoSerializer();
        History<?> back = (History<?>) kryo.bytes2obj(kryo.obj2bytes(history), History.class.getName());
        assertEquals(3, back.getDepth());
        // Equality with the source and with a plain list of the kept elements.
        assertEquals(history, back);
        assertEquals(Arrays.asList(2, 3, 4), back);
    }

    @Test
    void historyFilledByAddAllKeepsItsDepth() {
        History<Integer> history = new History<>(2, 3);
        // addAll must keep the same depth limit as add does.
        history.addAll(Arrays.asList(1, 2, 3, 4));
        KryoSerializer kryo = new KryoSerializer();
        History<?> back = (History<?>) kryo.bytes2obj(kryo.obj2bytes(history), History.class.getName());
        assertEquals(Arrays.asList(2, 3, 4), back);
    }
}
