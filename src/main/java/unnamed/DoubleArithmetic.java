package unnamed;

public final class DoubleArithmetic implements ArithmeticOperation<Double> {

    /**
     * The byte argument is unused; it is the constructor NumericParameterSearchSpace calls.
     */
    public DoubleArithmetic(byte unused) {
    }

    @Override
    public Double add(Double alpha, Double beta) {
        // Null arguments throw NullPointerException on unboxing. Overflow gives infinity.
        return alpha + beta;
    }

    @Override
    public Double subtract(Double alpha, Double beta) {
        return alpha - beta;
    }

}
