package unnamed;

public final class IntegerArithmetic implements ArithmeticOperation<Integer> {

    /**
     * The byte argument is unused; it is the constructor NumericParameterSearchSpace calls.
     */
    public IntegerArithmetic(byte unused) {
    }

    @Override
    public Integer add(Integer alpha, Integer beta) {
        // Overflow wraps, so Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
        return alpha + beta;
    }

    @Override
    public Integer subtract(Integer alpha, Integer beta) {
        return alpha - beta;
    }

}
