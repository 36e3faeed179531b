package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.ts_functions.algorithms.markov.MarkovModel;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;
import org.junit.jupiter.api.Test;

import static com.ibm.research.time_series.transforms.TestSeries.*;
import static org.junit.jupiter.api.Assertions.*;

class MathReducersTest {

    @Test
    void reducesSeriesToMomentsAndPercentiles() {
        TimeSeries<Double> ts = doubles(1.0, 2.0, 3.0, 4.0);
        assertEquals(2.5, ts.reduce(MathReducers.average()));
        assertEquals(2.5, ts.reduce(MathReducers.median()));
        assertEquals(2.5, ts.reduce(MathReducers.percentile(50)));
        assertEquals(1.0, ts.reduce(MathReducers.min()).getAsDouble());
        assertEquals(Math.sqrt(1.25), ts.reduce(MathReducers.standardDeviation()), 1e-12);
        assertEquals(30.0, ts.reduce(MathReducers.absEnergy()));
        assertEquals(3.0, ts.reduce(MathReducers.absSumOfChanges()));
        assertEquals((6.0 + 24.0) / 2, ts.reduce(MathReducers.c3(1)));
        assertEquals(1.0, ts.reduce(MathReducers.regression()).getSlope(), 1e-12);
        NumericStats stats = ts.reduce(MathReducers.describeNumeric());
        assertEquals(2.5, stats.mean);
        assertEquals(4.0, stats.max);
    }

    @Test
    void pythonReducersGiveNaNWhereJavaGivesEmptyOptional() {
        TimeSeries<Double> empty = doubles();
        assertFalse(empty.reduce(MathReducers.max()).isPresent());
        assertTrue(Double.isNaN(empty.reduce(PythonMathReducers.max())));
        assertTrue(Double.isNaN(empty.reduce(PythonMathReducers.min())));
        assertEquals(3.0, doubles(3, 1).reduce(PythonMathReducers.max()));
        TimeSeries<Double> ts = doubles(1.0, 3.0, 2.0, 5.0);
        assertEquals(ts.reduce(MathReducers.autoCorrelation()), ts.reduce(PythonMathReducers.autoCorrelation()));
        assertEquals(7, ts.reduce(ts, PythonMathReducers.crossCorrelation()).size());
    }

    @Test
    void correlatesAndConvolvesTwoSeries() {
        TimeSeries<Double> a = doubles(1.0, 3.0, 2.0, 5.0);
        TimeSeries<Double> b = doubles(2, 6, 4, 10);
        assertEquals(1.0, a.reduce(b, MathReducers.correlation()), 1e-12);
        List<Double> cross = a.reduce(b, MathReducers.crossCorrelation());
        assertEquals(1.0, cross.get(3), 1e-9);
        List<Double> auto = a.reduce(MathReducers.autoCorrelation());
        assertEquals(4, auto.size());
        assertEquals(1.0, auto.get(0), 1e-9);
        assertEquals(cross.get(4), auto.get(1), 1e-9);
        assertArrayEquals(new double[]{1, 3, 2}, doubles(1.0, 2.0).reduce(doubles(1.0, 1.0), MathReducers.convolve()), 1e-12);
    }

    @Test
    void transformsToFrequencyDomainAndBack() {
        Complex[] forward = doubles(1.0, 0.0, 0.0, 0.0).reduce(MathReducers.fft(TransformType.FORWARD));
        for (Complex c : forward) {
            assertEquals(1.0, c.getReal(), 1e-12);
            assertEquals(0.0, c.getImaginary(), 1e-12);
        }
        Complex[] values = {new Complex(1, 2), new Complex(-1, 0), new Complex(3, 1)};
        Complex[] spectrum = series(values).reduce(MathReducers.complexFFT(TransformType.FORWARD));
        assertEquals(3, spectrum[0].getReal(), 1e-12);
        assertEquals(3, spectrum[0].getImaginary(), 1e-12);
        Complex[] back = series(spectrum).reduce(MathReducers.complexFFT(TransformType.INVERSE));
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i].getReal(), back[i].getReal(), 1e-12);
            assertEquals(values[i].getImaginary(), back[i].getImaginary(), 1e-12);
        }
    }

    @Test
    void buildsHistogramAndCdf() {
        TimeSeries<Double> ts = doubles(1.0, 2.0, 3.0, 4.0);
        assertEquals(Arrays.asList(0.0, 1.0, 1.0, 1.0), ts.reduce(MathReducers.histogram(0, 4, 4, false)));
        CDF cdf = ts.reduce(MathReducers.cdf(0, 4, 4));
        assertEquals(0.0, cdf.get(0));
        assertEquals(2.0 / 3, cdf.get(2), 1e-12);
        assertEquals(1.0, cdf.get(3), 1e-12);
    }

    @Test
    void measuresEntropyAndMutualInformation() {
        TimeSeries<String> s = series("a", "a", "b", "b");
        assertEquals(1.0, s.reduce(MathReducers.entropy()), 1e-12);
        assertEquals(1.0, s.reduce(s, MathReducers.mutualInformation()), 1e-12);
        assertEquals(0.0, s.reduce(series("x", "y", "x", "y"), MathReducers.mutualInformation()), 1e-12);
    }

    @Test
    void learnsMarkovModel() {
        MarkovModel<String> model = series("a", "b", "a", "b", "a").reduce(MathReducers.markovModel(1));
        assertEquals(Arrays.asList("b", "a"), model.predict(Arrays.asList("a"), 2).getMax().get().item);
    }

    @Test
    void reducesEverySegment() {
        TimeSeries<Double> ts = doubles(1.0, 2.0, 3.0, 4.0, 5.0, 7.0);
        assertEquals(Arrays.asList(1.5, 3.5, 6.0), values(ts.segment(2, 2).transform(MathReducers.average())));
        List<Double> correlations = values(ts.segment(3, 3).transform(ts.map(x -> -x).segment(3, 3), MathReducers.correlation()));
        assertEquals(2, correlations.size());
        assertEquals(-1.0, correlations.get(1), 1e-12);
    }
}
