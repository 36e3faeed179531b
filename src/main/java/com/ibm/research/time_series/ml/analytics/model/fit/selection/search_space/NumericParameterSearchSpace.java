package com.ibm.research.time_series.ml.analytics.model.fit.selection.search_space;

import unnamed.ArithmeticOperation;
import unnamed.DoubleArithmetic;
import unnamed.IntegerArithmetic;

/**
 * ParameterSearchSpace implementation that starts at some initial value and is continuously incremented to provide new
 * parameter values.
 * 
 * @param <T> the parameter type
 */
public final class NumericParameterSearchSpace<T extends Number> implements ParameterSearchSpace<T> {
    private final T increment;
    private final int maxIncrements;
    private final ArithmeticOperation<T> stepper;

    private T current;
    private int count = -1;

    /**
     * Initializes a search to iterate over values of the specified numeric type.
     * 
     * @param initialValue the initial value
     * @param incrementValue the amount by which the value increases at each step, must be positive
     * @param maxIncrements the maximum number of updates, must be positive
     * @return a parameter search space over {@code Integer} values
     */
    public static final NumericParameterSearchSpace<Integer> incrementalInteger(Integer initialValue, Integer incrementValue,
            int maxIncrements) {
        return new NumericParameterSearchSpace<>(initialValue, incrementValue, maxIncrements, new IntegerArithmetic((byte) 0));
    }

    /**
     * Initializes a search to iterate over values of the specified numeric type.
     * 
     * @param initialValue the initial value
     * @param incrementValue the amount by which the value increases at each step, must be positive
     * @return a parameter search space over {@code Integer} values
     */
    public static final NumericParameterSearchSpace<Integer> incrementalInteger(Integer initialValue, Integer incrementValue) {
        return incrementalInteger(initialValue, incrementValue, Integer.MAX_VALUE);
    }

    /**
     * Initializes a search to iterate over values of the specified numeric type.
     * 
     * @param initialValue the initial value
     * @param incrementValue the amount by which the value increases at each step, must be positive
     * @param maxIncrements the maximum number of updates
     * @return a parameter search space over {@code Double} values
     */
    public static final NumericParameterSearchSpace<Double> incrementalDouble(Double initialValue, Double incrementValue,
            int maxIncrements) {
        return new NumericParameterSearchSpace<>(initialValue, incrementValue, maxIncrements, new DoubleArithmetic((byte) 0));
    }

    /**
     * Initializes a search to iterate over values of the specified numeric type.
     * 
     * @param initialValue the initial value
     * @param incrementValue the amount by which the value increases at each step, must be positive
     * @return a parameter search space over {@code Double} values
     */
    public static final NumericParameterSearchSpace<Double> incrementalDouble(Double initialValue, Double incrementValue) {
        return incrementalDouble(initialValue, incrementValue, Integer.MAX_VALUE);
    }

    private NumericParameterSearchSpace(T initialValue, T incrementValue, int maxIncrements, ArithmeticOperation<T> operation) {
        if (initialValue == null) {
            throw new NullPointerException("The initial value cannot be null");
        }
        if (incrementValue == null) {
            throw new NullPointerException("The incremental value cannot be null");
        }
        if (maxIncrements <= 0) {
            throw new IllegalArgumentException(
                    String.format("Expected the maximum number of increments to be greater than zero, but got %d", maxIncrements));
        }

        this.increment = incrementValue;
        this.maxIncrements = maxIncrements;
        this.stepper = operation;
        // Subtract the increment from the initial value, s.t. first value after calling next() is the initial value
        this.current = stepper.subtract(initialValue, incrementValue);
    }

    @Override
    public final boolean hasNext() {
        return count < maxIncrements;
    }

    @Override
    public final T next() {
        this.current = stepper.add(current, increment);
        count++;

        return current;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Parameter removal is not allowed");
    }
}
