package com.ibm.research.time_series.transforms.scala_api;

import com.ibm.research.time_series.core.forecasting.ObservationForecastingModel;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Prediction;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.transforms.reducers.distance.dl.algorithm.IMatcher;
import com.ibm.research.time_series.transforms.scala_api.forecastors.Forecasters$;
import com.ibm.research.time_series.transforms.scala_api.reducers.DistanceReducers$;
import com.ibm.research.time_series.transforms.scala_api.reducers.MathReducers$;
import com.ibm.research.time_series.transforms.scala_api.reducers.StatReducers$;
import com.ibm.research.time_series.transforms.scala_api.utils.DoubleTimeSeriesFunctions;
import com.ibm.research.time_series.transforms.scala_api.utils.GenericTimeSeriesFunctions;
import com.ibm.research.time_series.transforms.scala_api.utils.Implicits$;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import scala.None$;
import scala.Option;
import scala.Some;
import scala.Tuple2;
import scala.collection.JavaConverters$;
import scala.runtime.BoxesRunTime;

import static org.junit.jupiter.api.Assertions.*;

/** The transforms through the Scala API, called as compiled Scala code calls them. */
class ScalaTransformsApiTest {

    static ScalaTimeSeries<Object> doubles(double... values) {
        return spaced(1, values);
    }

    static ScalaTimeSeries<Object> spaced(long step, double... values) {
        TSBuilder<Object> b = Observations.newBuilder();
        for (int i = 0; i < values.length; i++) b.add(i * step, values[i]);
        return new ScalaTimeSeries<>(b.result().toTimeSeries());
    }

    static List<Object> values(ScalaTimeSeries<?> s) {
        return s.collect().stream().map(Observation::getValue).collect(Collectors.toList());
    }

    static double[] noise(int n) {
        Random random = new Random(1);
        double[] values = new double[n];
        for (int i = 0; i < n; i++) values[i] = random.nextGaussian();
        return values;
    }

    static final IMatcher<Object> UNIT = new IMatcher<Object>() {
        public boolean match(Object a, Object b) { return a.equals(b); }
        public double getInsertCost(List<Object> window) { return 1; }
        public double getDeleteCost(List<Object> window) { return 1; }
        public double getSubstituteCost(List<Object> window) { return 1; }
        public double getTransposeCost(List<Object> window) { return 1; }
    };

    @Test
    void reducersAndTransformersThroughImplicits() {
        ScalaTimeSeries<Object> s = doubles(1, 2, 3, 4);
        DoubleTimeSeriesFunctions f = Implicits$.MODULE$.toDoubleTimeSeriesFunctions(s);
        assertEquals(2.5, f.average());
        assertEquals(10.0, f.sum());
        assertEquals(new Some<>(4.0), f.max());
        assertEquals(None$.MODULE$, Implicits$.MODULE$.toDoubleTimeSeriesFunctions(doubles()).min());
        assertArrayEquals(new double[]{0, 1, 1, 1}, f.histogram(0, 4, 4, f.histogram$default$4()));
        assertEquals(1.0, f.correlation(doubles(2, 4, 6, 8)), 1e-12);
        double[] auto = f.autoCorrelation();
        assertEquals(4, auto.length);
        assertEquals(1.0, auto[0], 1e-9);
        assertEquals(auto[1], f.crossCorrelation(s)[4], 1e-9);
        assertEquals(Arrays.asList(1.0, 1.0, 1.0), values(f.differences()));
        List<Object> z = values(f.zscores());
        assertEquals(-BoxesRunTime.unboxToDouble(z.get(0)), BoxesRunTime.unboxToDouble(z.get(3)), 1e-12);
        assertEquals(Arrays.asList(1.5, 3.5), values(Implicits$.MODULE$.toDoubleSegmentTimeSeriesFunctions(s.segment(2, 2)).averages()));
        // the bias flag reaches the skewness reducer
        ScalaTimeSeries<Object> skewed = doubles(1, 1, 1, 2, 9);
        assertNotEquals(skewed.reduce(MathReducers$.MODULE$.skewness(true)), skewed.reduce(MathReducers$.MODULE$.skewness(false)));

        // linear interpolation of the missing ticks
        DoubleTimeSeriesFunctions gaps = Implicits$.MODULE$.toDoubleTimeSeriesFunctions(spaced(2, 0, 2, 4));
        assertEquals("0:0.0 1:1.0 2:2.0 3:3.0 4:4.0", render(gaps.resampleLinear(1, gaps.resampleLinear$default$2(1), gaps.resampleLinear$default$3(1), gaps.resampleLinear$default$4(1)).collect()));

        // distances
        ScalaTimeSeries<Object> a = doubles(1, 2, 3, 4, 5, 6, 7, 8);
        ScalaTimeSeries<Object> b = doubles(1, 2, 2, 3, 4, 5, 6, 8);
        GenericTimeSeriesFunctions<Object> g = Implicits$.MODULE$.toGenericTimeSeriesFunctions(a);
        assertEquals(5.0, g.manhattanDistance(b, (x, y) -> Math.abs(BoxesRunTime.unboxToDouble(x) - BoxesRunTime.unboxToDouble(y))));
        assertEquals(1.0, g.nonConstraintDTW(b, (x, y) -> Math.abs(BoxesRunTime.unboxToDouble(x.getValue()) - BoxesRunTime.unboxToDouble(y.getValue()))));
        Tuple2<scala.collection.Seq<Object>, Object> shifted = Implicits$.MODULE$.toDoubleTimeSeriesFunctions(doubles(0, 1, 2, 1, 0)).sbdWithShift(doubles(1, 2, 1, 0, 0));
        assertEquals(0.0, BoxesRunTime.unboxToDouble(shifted._2()), 1e-12);
        assertEquals(Arrays.asList(0.0, 1.0, 2.0, 1.0, 0.0), JavaConverters$.MODULE$.seqAsJavaListConverter(shifted._1()).asJava());
        Tuple2<Object, int[][]> aligned = a.reduce(a, DistanceReducers$.MODULE$.dlWithAlignment(UNIT));
        assertEquals(0.0, aligned._1());
        assertArrayEquals(new int[]{7, 7}, aligned._2()[aligned._2().length - 1]);

        // statistics and segmentation
        DoubleTimeSeriesFunctions n = Implicits$.MODULE$.toDoubleTimeSeriesFunctions(doubles(noise(100)));
        assertTrue(n.testAugmentedDickeyFuller(100, 100, 1, -3.45).collect().first().getValue().satisfiesTest());
        double[] walk = noise(100);
        for (int i = 1; i < walk.length; i++) walk[i] += walk[i - 1] + 0.5;
        assertTrue(doubles(noise(100)).reduce(StatReducers$.MODULE$.adf(StatReducers$.MODULE$.adf$default$1(), StatReducers$.MODULE$.adf$default$2())).satisfiesTest());
        assertFalse(doubles(walk).reduce(StatReducers$.MODULE$.adf(new Some<>(2), Option.empty())).satisfiesTest());
        ScalaTimeSeries<com.ibm.research.time_series.core.utils.Segment<Object>> cp = Implicits$.MODULE$.toDoubleTimeSeriesFunctions(doubles(1, 1.1, 0.9, 1, 1.05, 10, 10.1, 9.9, 10)).segmentByCusum(5.0);
        assertEquals(Arrays.asList(0L, 5L), cp.collect().stream().map(o -> o.getValue().start).collect(Collectors.toList()));
    }

    static String render(ObservationCollection<?> c) {
        return c.stream().map(o -> o.getTimeTick() + ":" + o.getValue()).collect(Collectors.joining(" "));
    }

    @Test
    void forecastersPredictBoxedValuesAndVectors() {
        ObservationForecastingModel<Object> average = Forecasters$.MODULE$.average();
        assertTrue(average.trainModel(doubles(5, 5.2, 4.8, 5, 5.1, 4.9, 5).collect()));
        assertEquals(5.0, BoxesRunTime.unboxToDouble(average.predict(1, 0.95).first().getValue().getValue()), 0.2);

        Random random = new Random(4);
        TSBuilder<double[]> vectors = Observations.newBuilder();
        for (int i = 0; i < 40; i++) vectors.add(i * 10L, new double[]{i + random.nextGaussian() * 0.1, 2.0 * i + random.nextGaussian() * 0.1});
        ObservationForecastingModel<double[]> var = Forecasters$.MODULE$.var(2);
        assertTrue(var.trainModel(vectors.result()));
        Prediction<double[]> next = var.predict(1, 0.95).first().getValue();
        assertEquals(40.0, next.getValue()[0], 1.0);
        assertEquals(80.0, next.getValue()[1], 2.0);
    }
}
