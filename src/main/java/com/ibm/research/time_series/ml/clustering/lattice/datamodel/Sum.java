/*
 * Wraps a single Long or Double as an Aggregatable. Aggregation adds the two values into a new
 * Sum, divergence is the absolute difference, and the count is the value truncated to a long. The
 * constructor rejects other number types. aggregate and divergence throw when the other operand is
 * not a Sum or holds the other number type.
 */
package com.ibm.research.time_series.ml.clustering.lattice.datamodel;

public class Sum<T extends Number> implements Aggregatable {
    public final T value;
    public Sum(T value) {
        // Only Long and Double pass; an Integer, or a null value, fails both instanceof checks and
        // is rejected.
        if (!(value instanceof Long) && !(value instanceof Double))
            throw new IllegalArgumentException("Currently Sum can only be performed on either a long or double type value");
        this.value = value;
    }
    @Override
    public Aggregatable aggregate(Aggregatable other) {
        if (other instanceof Sum<?>) {
            Sum<?> sum = (Sum<?>) other;
            if (value instanceof Double) {
                if (!(sum.value instanceof Double))
                    throw new IllegalArgumentException("Sum of type Double can only be aggregated with another Sum of type Double;"
                            + " Trying to aggregate a Sum of type Double with type " + sum.value.getClass());
                // Example: Sum 1.5 with Sum 2.0 gives a new Sum 3.5, and neither operand changes.
                return new Sum<Double>(value.doubleValue() + sum.value.doubleValue());
            } else if (value instanceof Long) {
                if (!(sum.value instanceof Long))
                    throw new IllegalArgumentException("Sum of type Long can only be aggregated with another Sum of type Long;"
                            + " Trying to aggregate a Sum of type Long with type " + sum.value.getClass());
                // Long addition wraps around past Long.MAX_VALUE without raising an error.
                return new Sum<Long>(value.longValue() + sum.value.longValue());
            }
            return null;
        } else {
            throw new IllegalArgumentException("Sum object can only be aggregated with another object of type sum;"
                    + " Found " + other.getClass());
        }
    }
    
    @Override
    public double divergence(Aggregatable other) {
        if (other instanceof Sum<?>) {
            Sum<?> sum = (Sum<?>) other;
            if (value instanceof Double) {
                if (!(sum.value instanceof Double))
                    throw new IllegalArgumentException("Sum of type Double can only be aggregated with another Sum of type Double;"
                            + " Trying to aggregate a Sum of type Double with type " + sum.value.getClass());
                // Example: Sum 5.0 against Sum 2.5 gives 2.5 in either order.
                return Math.abs(value.doubleValue() - sum.value.doubleValue());
            } else if (value instanceof Long) {
                if (!(sum.value instanceof Long))
                    throw new IllegalArgumentException("Sum of type Long can only be aggregated with another Sum of type Long;"
                            + " Trying to aggregate a Sum of type Long with type " + sum.value.getClass());
                return (double) Math.abs(value.longValue() - sum.value.longValue());
            }
            return Double.MAX_VALUE;
        } else {
            throw new IllegalArgumentException("Divergence of a Sum object can only be computed with another object of type sum;"
                    + " Found " + other.getClass());
        }
    }
    
    @Override
    public long getCount() {
        // A Double value is truncated toward zero, so 2.9 counts as 2.
        return value.longValue();
    }
    
    @Override
    public Aggregatable empty() {
        // Keeps the same number type so the empty Sum can still be aggregated with this one.
        return (value instanceof Double) ? new Sum<Double>(0.0) : new Sum<Long>((long) 0);
    }
    
    @Override
    public String toString() {
        return "Sum = " + String.valueOf(value);
    }

    @Override
    public Sum clone() {
    	// The new Sum refers to the same immutable boxed value.
    	return new Sum<>(value);
    }
    
}
