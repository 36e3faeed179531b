/*
 * Copies a segment's complex values into one interleaved double array, runs the JTransforms FFT on
 * it in place in the direction chosen at construction, and unpacks the array back into one Complex
 * per input position. The direction is the only state, and clone builds a new reducer with the
 * same direction.
 */
package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;
import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Discrete Fourier transform (forward or inverse) of a series of complex values. As in FFT, the
 * inverse is scaled by 1/n and the output has one coefficient per observation.
 */
class ComplexFFT extends UnaryReducer<Complex, Complex[]> {

    private static final long serialVersionUID = -5328790232651474286L;
    private TransformType transformType;

    ComplexFFT(TransformType transformType) {
        this.transformType = transformType;
    }

    @Override
    public Object clone() {
        return new ComplexFFT(this.transformType);
    }

    @Override
    public Complex[] reduceSegment(Segment<Complex> segment) {
        Complex[] values = segment.stream().map(Observation::getValue).toArray(Complex[]::new);
        // An empty segment returns its empty array right away, so DoubleFFT_1D is never built with
        // size zero.
        if (values.length == 0) {
            return values;
        }
        // interleaved (real, imaginary) pairs, as JTransforms expects
        double[] data = new double[values.length << 1];
        for (int ii = 0; ii < values.length; ii++) {
            data[2 * ii] = values[ii].getReal();
            data[2 * ii + 1] = values[ii].getImaginary();
        }
        // The FFT size is the number of complex values, not the length of data.
        DoubleFFT_1D fft = new DoubleFFT_1D(values.length);
        switch (this.transformType) {
            case FORWARD:
                fft.complexForward(data);
                break;
            case INVERSE:
                // The true flag makes JTransforms scale the inverse by 1/n, so an inverse after a
                // forward gives the inputs back.
                fft.complexInverse(data, true);
                break;
            default:
                break;
        }
        Complex[] result = new Complex[values.length];
        for (int ii = 0; ii < result.length; ii++) {
            result[ii] = new Complex(data[2 * ii], data[2 * ii + 1]);
        }
        return result;
    }
}
