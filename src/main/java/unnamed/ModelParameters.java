package unnamed;

import java.util.Arrays;

/**
 * Holds a constant and four coefficient arrays. Arrays are stored and returned by reference, so
 * callers share them with this object.
 */
public class ModelParameters implements Cloneable {
    private double constant;
    public final double[] firstCoefficients;
    private double[] optionalCoefficients;
    public final double[] secondCoefficients;
    public final double[] thirdCoefficients;

    public ModelParameters(double constant, double[] firstCoefficients, double[] optionalCoefficients, double[] secondCoefficients, double[] thirdCoefficients) {
        this.constant = constant;
        this.firstCoefficients = firstCoefficients;
        this.optionalCoefficients = optionalCoefficients;
        this.secondCoefficients = secondCoefficients;
        this.thirdCoefficients = thirdCoefficients;
    }

    public final double getConstant() {
        return this.constant;
    }

    public final double[] getFirstCoefficients() {
        return this.firstCoefficients;
    }

    public final double[] getSecondCoefficients() {
        return this.secondCoefficients;
    }

    public final double[] getThirdCoefficients() {
        return this.thirdCoefficients;
    }

    public final double[] getOptionalCoefficients() {
        return this.optionalCoefficients;
    }

    public int hashCode() {
        long doubleToLongBits = Double.doubleToLongBits(this.constant);
        // Fields are mixed in a different order than declared, and a null array hashes as 0. The
        // constant is folded like Double.hashCode, e.g. 1.0 gives 0x3FF00000.
        return ((((((((31 + Arrays.hashCode(this.firstCoefficients)) * 31) + Arrays.hashCode(this.optionalCoefficients)) * 31) + Arrays.hashCode(this.secondCoefficients)) * 31) + ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32)))) * 31) + Arrays.hashCode(this.thirdCoefficients);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof lets a subclass instance equal a base instance that has the same five fields.
        if (!(obj instanceof ModelParameters)) {
            return false;
        }
        ModelParameters modelParameters = (ModelParameters) obj;
        // These array comparisons are null-safe, so two null arrays count as equal.
        if (!Arrays.equals(this.firstCoefficients, modelParameters.firstCoefficients)) {
            return false;
        }
        if (!Arrays.equals(this.optionalCoefficients, modelParameters.optionalCoefficients)) {
            return false;
        }
        if (!Arrays.equals(this.secondCoefficients, modelParameters.secondCoefficients)) {
            return false;
        }
        // Comparing bits makes NaN equal NaN and 0.0 differ from -0.0, which matches hashCode.
        if (Double.doubleToLongBits(this.constant) != Double.doubleToLongBits(modelParameters.constant)) {
            return false;
        }
        if (!Arrays.equals(this.thirdCoefficients, modelParameters.thirdCoefficients)) {
            return false;
        }
        return true;
    }

    /* Deep copy: every array is copied, null arrays stay null. */
    protected Object clone() {
        // Always builds a plain ModelParameters, even when called on a subclass.
        return new ModelParameters(this.constant, this.firstCoefficients == null ? null : Arrays.copyOf(this.firstCoefficients, this.firstCoefficients.length), this.optionalCoefficients == null ? null : Arrays.copyOf(this.optionalCoefficients, this.optionalCoefficients.length), this.secondCoefficients == null ? null : Arrays.copyOf(this.secondCoefficients, this.secondCoefficients.length), this.thirdCoefficients == null ? null : Arrays.copyOf(this.thirdCoefficients, this.thirdCoefficients.length));
    }
}
