/*
 * Single-method callback that reduces one value of type T to a result of type T2.
 */
package com.ibm.research.time_series.core.transform.python;

public interface PythonUnaryReducerFunction<T, T2> {
    T2 reduce(T object);
}
