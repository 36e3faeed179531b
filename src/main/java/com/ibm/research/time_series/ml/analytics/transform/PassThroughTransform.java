package com.ibm.research.time_series.ml.analytics.transform;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A transform that returns its input unchanged.
 *
 * @param <T>  the class of data being passed through
 */
public final class PassThroughTransform<T> extends PointwiseTransform<T, T> implements Serializable {

    /** Default serial version ID */
    private static final long serialVersionUID = -3067652810789165562L;

    /**
     * Stateless identity, so chain trainers can spot it and skip it.
     */
    @Override
    public final T transform(final T input) {
        return input;
    }
    
    /**
     * Prints the class and nothing else
     */
    @Override
    public final String toString() {
        return String.format("%s", PassThroughTransform.class.getSimpleName());
    }
    
    /**
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // Every PassThroughTransform is equal to every other, whatever its type argument.
        if (!(obj instanceof PassThroughTransform<?>)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * @see Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // No fields are appended, so this is a constant (17), which keeps it consistent with
        // equals.
        return new HashCodeBuilder(17, 31).build();
    }

    @Override
    public final PointwiseTransform<T, T> clone() {
        // Holds no state, so a new instance is a full copy.
        return new PassThroughTransform<>();
    }
}
