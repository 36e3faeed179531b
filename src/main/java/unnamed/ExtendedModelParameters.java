/*
 * Model parameters with a zero intercept and no moving averages, which it passes to the parent,
 * plus a noise variance.
 */
package unnamed;

public class ExtendedModelParameters extends ModelParameters {
    public final double noiseVariance;

    public ExtendedModelParameters(double[] coefficients, double[] seasonalCoefficients, double[] exogenousCoefficients, double noiseVariance) {
        super(0.0d, coefficients, null, seasonalCoefficients, exogenousCoefficients);
        this.noiseVariance = noiseVariance;
    }
}
