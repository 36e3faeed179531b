package com.ibm.research.time_series.transforms.utils.python;

import java.io.Serializable;

/**
 * Represents an expression that starts with an INPUT and evaluates to an OUTPUT.
 */
@FunctionalInterface
public interface Expression<INPUT, OUTPUT> extends Serializable {
    OUTPUT evaluate(INPUT input);
}
