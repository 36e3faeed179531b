package com.ibm.research.time_series.transforms.reducers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryReducer;
import com.ibm.research.time_series.core.utils.Segment;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.TransformType;
import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Performs a discrete Fourier transform (forward or inverse) of time series
 * IFFT is currently scaled by 1/n
 */
class FFT extends UnaryReducer<Double, Complex[]> {

    private static final long serialVersionUID = 8709768420843348940L;
    private TransformType transformType;

    /**
     * Instantiate an FFT transform
     *
     * @param transformType forward or inverse
     */
    FFT(TransformType transformType) {
        this.transformType = transformType;
    }

    @Override
    public Object clone() {
        return new FFT(this.transformType);
    }

    @Override
    public Complex[] reduceSegment(Segment<Double> segment) {
        // The transform length equals the segment size, and so does the returned array.
        DoubleFFT_1D fft = new DoubleFFT_1D(segment.size());
        double[] data = segment.stream().mapToDouble(Observation::getValue).toArray();
        // Pad with zeroes to allow for even length result coefficients
        double[] padded = new double[segment.size() << 1];
        System.arraycopy(data, 0, padded, 0, segment.size());
        switch (this.transformType) {
            case FORWARD:
                fft.realForwardFull(padded);
                break;
            case INVERSE:
                // Passing true scales the inverse by 1/n.
                fft.realInverseFull(padded, true);
                break;
            // TransformType has only FORWARD and INVERSE; a null type throws NullPointerException
            // at the switch.
            default:
                break;
        }
        Complex[] complexData = new Complex[segment.size()];
        for (int ii = 0; ii < complexData.length; ii++) {
            // Slots 2k and 2k+1 hold the real and imaginary parts of coefficient k.
            complexData[ii] = new Complex(padded[2 * ii], padded[2 * ii + 1]);
        }
        return complexData;
    }
}
