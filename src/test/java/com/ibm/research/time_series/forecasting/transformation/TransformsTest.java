/*
 * Drives online transforms point by point and compares a "time:value" string of every point they
 * emit. The transforms are either built directly (interpolators, regularizer, difference,
 * integrate) or parsed from spec strings by TransformParser. The spec-string overload always feeds
 * the seven TEN times, and the value functions index their data by t / 10.
 */
package com.ibm.research.time_series.forecasting.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.research.time_series.forecasting.transformation.calc.DifferenceTransform;
import com.ibm.research.time_series.forecasting.transformation.calc.IntegrateTransform;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineAveragingInterpolator;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineLinearInterpolator;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineRegularizingTransform;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineSplineInterpolator;
import com.ibm.research.time_series.forecasting.transformation.parser.TransformParser;

import java.util.function.LongToDoubleFunction;

import org.junit.jupiter.api.Test;

class TransformsTest {

	/**
	 * Seven times 0 to 60, 10 s apart; a value function of t / 10 gives indices 0 to 6.
	 */
	static final long[] TEN = { 0, 10, 20, 30, 40, 50, 60 };

	/** Feeds the points one by one and returns "time:value" of everything that came out. */
	static String run(IOnlineDataTransform transform, long[] times, LongToDoubleFunction value) throws Exception {
		StringBuilder out = new StringBuilder();
		for (long t : times) {
			// A call may return null while a point is held back, or several points at once; the
			// inner loop handles both.
			TransformedData d = transform.transform(t, value.applyAsDouble(t));
			for (int i = 0; d != null && i < d.times.length; i++)
				out.append(' ').append(d.times[i]).append(':').append(Double.isNaN(d.values[i]) ? "NaN" : "" + Math.round(d.values[i] * 1000) / 1000.0);
		}
		// Drops the leading space; when no point came out at all the empty builder makes
		// substring(1) throw.
		return out.substring(1);
	}

	static String run(String spec, LongToDoubleFunction value) throws Exception {
		return run(TransformParser.INSTANCE.parse(spec), TEN, value);
	}

	@Test
	void interpolatorsFillGapsAndRegularize() throws Exception {
		// y = 2t with gaps at 20, 40 and 50, so linear filling must give back 40, 80 and 100.
		LongToDoubleFunction gaps = t -> t == 20 || t == 40 || t == 50 ? Double.NaN : 2 * t;
		assertEquals("0:0.0 10:20.0 20:40.0 30:60.0 40:80.0 50:100.0 60:120.0", run(new OnlineLinearInterpolator(), TEN, gaps));
		// The expected output repeats the last known value over each gap: 20 at time 20, 60 at
		// times 40 and 50.
		assertEquals("0:0.0 10:20.0 20:20.0 30:60.0 40:60.0 50:60.0 60:120.0", run(new OnlineAveragingInterpolator(1, 0), TEN, gaps));
		// a leading gap is clamped to the first value and a later one interpolated, each point once
		assertEquals("0:20.0 10:20.0 20:40.0 30:60.0 40:80.0 50:100.0 60:120.0",
				run(new OnlineLinearInterpolator(), TEN, t -> t == 0 || t == 40 ? Double.NaN : 2 * t));
		// a cubic spline through a quadratic
		String spline = run(new OnlineSplineInterpolator(), new long[] { 0, 10, 20, 30, 40, 50, 60, 70, 80 }, t -> t == 40 ? Double.NaN : t * t / 100.0);
		// Token 4 is "40:..."; substring(3) drops "40:", and the true value 40 * 40 / 100 is 16.
		assertEquals(16, Double.parseDouble(spline.split(" ")[4].substring(3)), 0.2);
		// late and missing points are put on the 10 s grid
		assertEquals("0:0.0 10:20.0 20:40.0 30:60.0 40:80.0 50:100.0",
				run(new OnlineRegularizingTransform(10, new OnlineLinearInterpolator()), new long[] { 0, 7, 21, 28, 45, 50 }, t -> 2 * t));
	}

	@Test
	void cleansingAndUnaryTransforms() throws Exception {
		// The 0 at t = 30 and the 60 at t = 50 are the odd points the cleansing transforms act on.
		LongToDoubleFunction data = t -> new double[] { 10, 11, 9, 0, 10, 60, 11 }[(int) t / 10];
		assertEquals("0:10.0 10:11.0 20:9.0 30:NaN 40:10.0 50:60.0 60:11.0", run("Flag(0)", data));
		// FlagOutliers(3) turns both the 0 and the 60 into NaN.
		assertEquals("0:10.0 10:11.0 20:9.0 30:NaN 40:10.0 50:NaN 60:11.0", run("FlagOutliers(3)", data));
		assertEquals("0:10.0 10:11.0 20:9.0 30:-1.0 40:10.0 50:60.0 60:11.0", run("Swap(0,-1)", data));
		assertEquals("0:10.0 10:11.0 20:9.0 30:5.0 40:10.0 50:20.0 60:11.0", run("Bound(5,20)", data));
		// Log(1) yields ln(v + 1): ln(11) = 2.398 and ln(1) = 0; the next line checks that
		// untransform maps ln(11) back to 10.
		assertEquals("0:2.398 10:2.485 20:2.303 30:0.0 40:2.398 50:4.111 60:2.485", run("Log(1)", data));
		assertEquals(10, TransformParser.INSTANCE.parse("Log(1)").untransform(0, Math.log(11)), 1e-12);
	}

	@Test
	void smoothingAveragesTheRecentWindow() throws Exception {
		LongToDoubleFunction step = t -> t < 30 ? 0 : 6;
		// A step from 0 to 6 at t = 30: the box of half-width 1 gives (0 + 6) / 2 = 3 there and 6
		// once the window is past the step.
		assertEquals("0:0.0 10:0.0 20:0.0 30:3.0 40:6.0 50:6.0 60:6.0", run("BoxFilter(1)", step));
		// the centre weight 1 on the newest point and exp(-4.5) on the one before (sigma = half-width / 3)
		double e = Math.exp(-4.5);
		// Normalised weights give 6 / (1 + e) at t = 30, about 5.933.
		assertEquals("0:0.0 10:0.0 20:0.0 30:" + Math.round(6000 / (1 + e)) / 1000.0 + " 40:6.0 50:6.0 60:6.0",
				run("GaussianFilter(1)", step));
	}

	@Test
	void differenceAndIntegrate() throws Exception {
		LongToDoubleFunction square = t -> t * t / 100.0;
		// the first difference is given to the first time as well
		assertEquals("0:1.0 10:1.0 20:3.0 30:5.0 40:7.0 50:9.0 60:11.0", run(new DifferenceTransform(1, false), TEN, square));
		// With true each difference is divided by the 10 s step: 3 becomes 0.3.
		assertEquals("0:0.1 10:0.1 20:0.3 30:0.5 40:0.7 50:0.9 60:1.1", run(new DifferenceTransform(1, true), TEN, square));
		// The second difference of a quadratic is constant: 3 - 1 = 2.
		assertEquals("0:2.0 10:2.0 20:2.0 30:2.0 40:2.0 50:2.0 60:2.0", run(new DifferenceTransform(2, false), TEN, square));
		// trapezoids, with and without the time step
		assertEquals("0:0.0 10:0.5 20:3.0 30:9.5", run(new IntegrateTransform(false), new long[] { 0, 10, 20, 30 }, square));
		assertEquals("0:0.0 10:5.0 20:30.0 30:95.0", run(new IntegrateTransform(true), new long[] { 0, 10, 20, 30 }, square));
		DifferenceTransform diff = new DifferenceTransform(1, false);
		// A first point alone gives null; after reset the next point is again treated as a first
		// and also gives null.
		assertNull(diff.transform(0, 1));
		diff.reset();
		assertNull(diff.transform(10, 5));
	}
}
