/*
 * Fills gaps in a stream of values one point at a time: a NaN value is replaced by the model's
 * forecast at that time, and real values pass through unchanged. Until the model reports that it
 * is initialized, each call goes to a separate pre-initialization interpolator instead. When built
 * with a seed, each filled value also gets a Gaussian draw scaled by half the width of the model's
 * bounds. Reset reseeds the generator, so a run can be repeated exactly.
 */
package com.ibm.research.time_series.forecasting.models;

import com.ibm.research.time_series.forecasting.PMException;
import com.ibm.research.time_series.forecasting.transformation.TransformedData;
import com.ibm.research.time_series.forecasting.transformation.interpolate.AbstractInterpolator;
import com.ibm.research.time_series.forecasting.transformation.interpolate.IOnlineInterpolator;
import com.ibm.research.time_series.forecasting.transformation.interpolate.OnlineLinearInterpolator;
import com.ibm.research.time_series.forecasting.util.Serialization;

import java.util.Objects;
import java.util.Random;

/**
 * Provides an IOnlineInterpolator that fills missing values with the forecasts of the model,
 * optionally adding pseudo-random errors scaled by the model's bounds.
 *
 */
public class OnlineForecastingInterpolator extends AbstractInterpolator implements IOnlineInterpolator {


    private static final long serialVersionUID = 8135935116352120666L;
    /**
     * Stays null until assigned from outside the constructors, and transform refuses to run while
     * it is null.
     */
    IForecastingModel model = null;
    private final int pseudoErrorSeed;
    private final boolean addPseudoErrors;
    /**
     * Used only while the model is not yet initialized; the constructors without an interpolator
     * argument default it to a linear interpolator.
     */
    private IOnlineInterpolator preInitializationInterpolator;
    /**
     * Created only when addPseudoErrors is true, so its null check in transform is what switches
     * the added noise on or off.
     */
    private transient Random random;

    public OnlineForecastingInterpolator() {
        this(new OnlineLinearInterpolator(1, 1));
    }

    public OnlineForecastingInterpolator(IOnlineInterpolator preInitializationInterpolator) {
        this(false, 0, preInitializationInterpolator);
    }

    public OnlineForecastingInterpolator(int pseudoErrorSeed) {
        this(pseudoErrorSeed, new OnlineLinearInterpolator(1, 1));
    }

    public OnlineForecastingInterpolator(int pseudoErrorSeed, IOnlineInterpolator preInitializationInterpolator) {
        this(true, pseudoErrorSeed, preInitializationInterpolator);
    }

    /**
     * Every public constructor ends here. The closing reset call builds the seeded generator and
     * resets the fallback interpolator before first use.
     */
    protected OnlineForecastingInterpolator(boolean addPseudoErrors, int pseudoErrorSeed, IOnlineInterpolator preInitializationInterpolator) {
        model = null;
        this.addPseudoErrors = addPseudoErrors;
        this.pseudoErrorSeed = pseudoErrorSeed;
        this.preInitializationInterpolator = preInitializationInterpolator;
        this.reset();
    }

    @Override
    public TransformedData transform(long epochTime, double value) throws PMException {
        double updatedValue;
        if (this.model == null) {
            throw new RuntimeException(new StringBuilder("Model was not set into this instance.  This may mean it is being used without being provided to a ").append(ForecastingModel.class.getSimpleName())
                .append(" instance.").toString());
        }
        if (this.model.isInitialized()) {
        	TransformedData data = null;
            if (Double.isNaN(value)) {
                updatedValue = this.model.forecastAt(epochTime);

                double error = 0;

                // Example: bounds of {8, 12} give a half-width of 2, so a Gaussian draw of 0.5
                // adds 1.0 to the forecast.
                if (random != null) {
                    error = random.nextGaussian();
                    double sigma = 0.683;
                    double[] bounds = this.model.boundsAt(epochTime, sigma);
                    double diff = (bounds[1] - bounds[0]) / 2.0;
                    double sample = error * diff;
                    // Bounds that are NaN or infinite would spread into the filled value, so the
                    // noise is dropped to zero and the bare forecast is kept.
                    if (Double.isNaN(sample) || Double.isInfinite(sample)) {
                        sample = 0.0;
                    }
                    error = sample;
                }
                data = new TransformedData(epochTime, updatedValue + error);
            } else {
                data = new TransformedData(epochTime, value);
            }
            return data;
        } else {
            // Before initialization the fallback decides the output; with no fallback the call
            // fails with PMException.
            if (this.preInitializationInterpolator != null) {
                return this.preInitializationInterpolator.transform(epochTime, value);
            } else {
                throw new PMException("Can not interpolate prior to model initialization without a pre-initialization interpolator");
            }
        }
    }

    @Override
    public void reset() {
        // A fresh Random with the same seed restarts the identical noise sequence, so replaying a
        // series after reset yields the same filled values.
        if (this.addPseudoErrors) {
            this.random = new Random(pseudoErrorSeed);
        }

        if (this.preInitializationInterpolator != null) {
            this.preInitializationInterpolator.reset();
        }
    }

    @Override
    public OnlineForecastingInterpolator clone() {
        // The generator and the fallback are copied, so the clone continues from the same noise
        // position, but advancing one does not advance the other.
        OnlineForecastingInterpolator interpolator = (OnlineForecastingInterpolator) super.clone();
        if (this.random != null) {
            interpolator.random = Serialization.clone(this.random);
        }
        if (this.preInitializationInterpolator != null) {
            interpolator.preInitializationInterpolator = this.preInitializationInterpolator.clone();
        }
        return interpolator;

    }


    @Override
    public int hashCode() {
        // Only the configuration takes part here. The model and the current random position are
        // ignored, so instances with the same settings compare equal whatever their state.
        return Objects.hash(addPseudoErrors, preInitializationInterpolator, pseudoErrorSeed);
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        OnlineForecastingInterpolator other = (OnlineForecastingInterpolator) obj;
        if ((addPseudoErrors != other.addPseudoErrors) || !Objects.equals(preInitializationInterpolator, other.preInitializationInterpolator)
            || pseudoErrorSeed != other.pseudoErrorSeed) {
            return false;
        }
        return true;
    }

}
