package unnamed;

public class ExtendedModelParameters extends ModelParameters {
    public final double extraParameter;

    public ExtendedModelParameters(double[] firstCoefficients, double[] secondCoefficients, double[] thirdCoefficients, double extraParameter) {
        // This kind always has constant 0.0 and null optional coefficients.
        super(0.0d, firstCoefficients, null, secondCoefficients, thirdCoefficients);
        this.extraParameter = extraParameter;
    }
}
