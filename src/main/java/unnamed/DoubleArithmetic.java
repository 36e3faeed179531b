package unnamed;

public final class DoubleArithmetic implements ArithmeticOperation<Double> {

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
