/*
 * Prints each observation as one line on standard output, after the inherited formatter has turned
 * it into a string.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;

public class ConsoleDataSink<T> extends RecordDataSink<T> {

    public ConsoleDataSink(UnaryMapFunction<Observation<T>, String> formatter) {
        super(formatter);
    }

    @Override
    protected void writeRecord(String record) {
        System.out.println(record);
    }
}
