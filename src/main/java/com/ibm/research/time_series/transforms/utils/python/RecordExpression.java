package com.ibm.research.time_series.transforms.utils.python;

import java.util.Map;

/**
 * Represents an expression that start with an a INPUT and evaluates to a record
 * encoded as a Map<Object, Object>
 */
public interface RecordExpression<INPUT> extends Expression<INPUT, Map<Object, Object>>{
}
