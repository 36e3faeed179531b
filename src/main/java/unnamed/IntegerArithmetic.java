package unnamed;

public final class IntegerArithmetic implements ArithmeticOperation<Integer> {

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
