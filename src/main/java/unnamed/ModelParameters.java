/*
 * Holds a fitted model's values: an intercept plus coefficient, moving-average, seasonal and
 * exogenous arrays, any of which may be null. The constructor keeps the caller's arrays and the
 * getters return those same arrays, so a change made through either one is seen by both. clone is
 * the way to get independent copies. Equality and hashing cover all five values, and arrays are
 * compared element by element.
 */
package unnamed;

import java.util.Arrays;

public class ModelParameters implements Cloneable {
    private double constant;
    public final double[] coefficients;
    private double[] movingAverages;
    public final double[] seasonalCoefficients;
    public final double[] exogenousCoefficients;

    public ModelParameters(double constant, double[] coefficients, double[] movingAverages, double[] seasonalCoefficients, double[] exogenousCoefficients) {
        this.constant = constant;
        this.coefficients = coefficients;
        this.movingAverages = movingAverages;
        this.seasonalCoefficients = seasonalCoefficients;
        this.exogenousCoefficients = exogenousCoefficients;
    }

    public final double getIntercept() {
        return this.constant;
    }

    public final double[] getCoefficients() {
        return this.coefficients;
    }

    public final double[] getSeasonalCoefficients() {
        return this.seasonalCoefficients;
    }

    public final double[] getExogenousCoefficients() {
        return this.exogenousCoefficients;
    }

    public final double[] getMovingAverages() {
        return this.movingAverages;
    }

    /**
     * The parts are combined with factor 31 in this order: coefficients, moving averages,
     * seasonal, constant, exogenous. Arrays.hashCode gives 0 for a null array, and the constant
     * enters as its 64-bit pattern folded to an int by XOR of its two halves.
     */
    public int hashCode() {
        long doubleToLongBits = Double.doubleToLongBits(this.constant);
        return ((((((((31 + Arrays.hashCode(this.coefficients)) * 31) + Arrays.hashCode(this.movingAverages)) * 31) + Arrays.hashCode(this.seasonalCoefficients)) * 31) + ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32)))) * 31) + Arrays.hashCode(this.exogenousCoefficients);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ModelParameters)) {
            return false;
        }
        ModelParameters modelParameters = (ModelParameters) obj;
        if (!Arrays.equals(this.coefficients, modelParameters.coefficients)) {
            return false;
        }
        if (!Arrays.equals(this.movingAverages, modelParameters.movingAverages)) {
            return false;
        }
        if (!Arrays.equals(this.seasonalCoefficients, modelParameters.seasonalCoefficients)) {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN and makes 0.0 differ from -0.0, which
        // keeps equals consistent with hashCode.
        if (Double.doubleToLongBits(this.constant) != Double.doubleToLongBits(modelParameters.constant)) {
            return false;
        }
        if (!Arrays.equals(this.exogenousCoefficients, modelParameters.exogenousCoefficients)) {
            return false;
        }
        return true;
    }

    /* Deep copy: every array is copied, null arrays stay null. */
    protected Object clone() {
        return new ModelParameters(this.constant, this.coefficients == null ? null : Arrays.copyOf(this.coefficients, this.coefficients.length), this.movingAverages == null ? null : Arrays.copyOf(this.movingAverages, this.movingAverages.length), this.seasonalCoefficients == null ? null : Arrays.copyOf(this.seasonalCoefficients, this.seasonalCoefficients.length), this.exogenousCoefficients == null ? null : Arrays.copyOf(this.exogenousCoefficients, this.exogenousCoefficients.length));
    }
}
