/*
 * Drives the Scala time series API from Java. Companion objects are reached through MODULE$,
 * default arguments through the $default$ methods, and implicit conversions through explicit calls
 * on Implicits$. Values travel as boxed Objects and are read back with BoxesRunTime. Each result
 * is flattened by render into a "tick:value" string, so one assertion checks both ticks and values
 * in order.
 */
package com.ibm.research.time_series.core.scala_api;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.scala_api.core_transforms.interpolation.GenericInterpolators$;
import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries;
import com.ibm.research.time_series.core.scala_api.multi_timeseries.ScalaMultiTimeSeries$;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries;
import com.ibm.research.time_series.core.scala_api.timeseries.ScalaTimeSeries$;
import com.ibm.research.time_series.core.scala_api.utils.Implicits$;
import com.ibm.research.time_series.core.scala_api.utils.Implicits$ObservationCollectionImplicits;
import com.ibm.research.time_series.core.timeseries.BoundTimeSeries;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.Segment;
import com.ibm.research.time_series.core.utils.TSBuilder;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.stream.Collectors;

import scala.Function1;
import scala.Function3;
import scala.reflect.ClassTag$;
import scala.runtime.BoxesRunTime;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** ScalaTimeSeries and ScalaMultiTimeSeries, called as compiled Scala code calls them. */
class ScalaCoreApiTest {

    /**
     * Joins each observation as "tick:value" with single spaces. An empty collection gives an
     * empty string.
     */
    static String render(ObservationCollection<?> c) {
        return c.stream().map(o -> o.getTimeTick() + ":" + o.getValue()).collect(Collectors.joining(" "));
    }

    /** sums a segment of boxed doubles */
    static UnaryReducer<Object, Object> sum() {
        // Unboxes each value as a double and adds them up. An empty segment sums to 0.0.
        return new UnaryReducer<Object, Object>() {
            @Override
            public Object reduceSegment(Segment<Object> s) {
                return s.stream().mapToDouble(o -> BoxesRunTime.unboxToDouble(o.getValue())).sum();
            }
        };
    }

    /**
     * Builds a bound collection from alternating ticks and values. It then wraps the collection
     * with the implicit conversion and turns it into a ScalaTimeSeries, passing the declared
     * default for the single parameter of timeSeries.
     */
    static ScalaTimeSeries<Object> series(Object... tickValues) {
        TSBuilder<Object> b = Observations.newBuilder();
        for (int i = 0; i < tickValues.length; i += 2) b.add(((Number) tickValues[i]).longValue(), tickValues[i + 1]);
        Implicits$ObservationCollectionImplicits<Object> imp = Implicits$.MODULE$.ObservationCollectionImplicits(b.result());
        return imp.timeSeries(imp.timeSeries$default$1());
    }

    @Test
    void timeSeriesBuildMapTransformReduceResample() {
        // Ticks 0, 2, 4 and 6 hold 1.0, 3.0, 5.0 and 7.0. Doubled they become 2, 6, 10 and 14,
        // which sum to 32.0.
        ScalaTimeSeries<Object> s = series(0, 1.0, 2, 3.0, 4, 5.0, 6, 7.0);
        Function1<Object, Object> twice = v -> BoxesRunTime.unboxToDouble(v) * 2;
        ScalaTimeSeries<Object> doubled = s.map(twice);
        assertEquals("0:2.0 2:6.0 4:10.0 6:14.0", render(doubled.collect()));
        assertEquals("4:10.0 6:14.0", render(doubled.filter(v -> BoxesRunTime.unboxToDouble(v) > 7).collect()));
        assertEquals(32.0, BoxesRunTime.unboxToDouble(doubled.reduce(sum())));
        // a reducer over windows of 2 is a transform of the segmented series
        assertEquals("0:8.0 4:24.0", render(ScalaTimeSeries$.MODULE$.toSegmentTimeSeriesFunctions(s.segment(2, 2), ClassTag$.MODULE$.Any())
                .mapSegments(twice).transform(sum()).collect()));

        // resample with the Scala prev interpolator, and with a Scala function made an interpolator
        assertEquals("0:1.0 1:1.0 2:3.0 3:3.0 4:5.0", render(s.resample(1, GenericInterpolators$.MODULE$.prev(-1.0), s.resample$default$3(1), s.resample$default$4(1)).ts().materialize(0, 4)));
        // Averages the last history value and the first future value. The tick is unboxed but
        // multiplied by 0, so it does not change the result. At tick 1 this gives (1.0 + 3.0) / 2
        // = 2.0.
        Function3<BoundTimeSeries<Object>, BoundTimeSeries<Object>, Object, Object> mid =
                (h, f, t) -> (BoxesRunTime.unboxToDouble(h.last().getValue()) + BoxesRunTime.unboxToDouble(f.first().getValue())) / 2 + BoxesRunTime.unboxToLong(t) * 0;
        assertEquals("0:1.0 1:2.0 2:3.0 3:4.0", render(s.resample(1, GenericInterpolators$.MODULE$.create(mid, -1.0, 1, 1), 1, 1).ts().materialize(0, 3)));
        // too little history: the default value of create
        assertEquals("0:1.0 1:-1.0 2:3.0", render(s.resample(1, GenericInterpolators$.MODULE$.create(mid, -1.0, 2, 1), 1, 1).ts().materialize(0, 2)));

        // mapValues keeps the ticks
        assertEquals("0:2.0 2:6.0", render(Implicits$.MODULE$.ObservationCollectionImplicits(s.ts().materialize(0, 2)).mapValues(twice)));
    }

    @Test
    void multiTimeSeriesMapTransformReduceResample() {
        // The two lists become series keyed 0 and 1 by their list position, and within each list
        // the ticks count up from 0.
        ScalaMultiTimeSeries<Integer, Object> m = new ScalaMultiTimeSeries<>(MultiTimeSeries.list(Arrays.asList(
                Arrays.<Object>asList(1.0, 2.0, 3.0, 4.0), Arrays.<Object>asList(10.0, 20.0))));
        ScalaMultiTimeSeries<Integer, Object> doubled = m.map(v -> BoxesRunTime.unboxToDouble(v) * 2);
        // Doubled, series 0 holds 2, 4, 6 and 8, which sum to 20.0. Series 1 holds 20 and 40,
        // which sum to 60.0.
        assertEquals(20.0, doubled.reduce(sum()).apply(0));
        assertEquals(60.0, doubled.reduce(sum()).apply(1));
        // In series 0, the windows {2.0, 4.0} at tick 0 and {6.0, 8.0} at tick 2 sum to 6.0 and
        // 14.0.
        assertEquals("0:6.0 2:14.0", render(doubled.segment(2, 2).transform(sum()).collect().get(0)));
        // The filter removes 2.0 at tick 1, leaving ticks 0, 2 and 3 as one-observation segments.
        // Each segment is doubled and reduced to its first value. Resampling with fill(-1.0) then
        // puts -1.0 at the empty tick 1, and subSet keeps ticks 0 to 2 inclusive.
        assertEquals("0:2.0 1:-1.0 2:6.0", render(ScalaMultiTimeSeries$.MODULE$.toSegmentMultiTimeSeriesFunctions(
                        m.filter(v -> BoxesRunTime.unboxToDouble(v) != 2.0).segment(1, 1), ClassTag$.MODULE$.apply(Integer.class), ClassTag$.MODULE$.Any())
                .mapSegments(v -> (Object) (BoxesRunTime.unboxToDouble(v) * 2)).map((Function1<Segment<Object>, Object>) seg -> seg.first().getValue())
                .resample(1, GenericInterpolators$.MODULE$.fill(-1.0), 1, 1).collect().get(0).subSet(0, true, 2, true)));
    }
}
