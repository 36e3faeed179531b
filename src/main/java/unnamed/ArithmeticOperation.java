/*
 * Adds and subtracts two values of one boxed numeric type.
 */
package unnamed;

public interface ArithmeticOperation<T extends Number> {
    T add(T alpha, T beta);
    T subtract(T alpha, T beta);
}
