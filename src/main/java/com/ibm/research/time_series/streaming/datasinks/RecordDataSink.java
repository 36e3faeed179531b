/*
 * Base for sinks that turn each observation into a string with a formatter and pass it to
 * writeRecord, which each subclass implements to print, log or write the string.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.streaming.functions.DataSink;

public abstract class RecordDataSink<T> implements DataSink<T> {
    private UnaryMapFunction<Observation<T>, String> formatter;

    public RecordDataSink(UnaryMapFunction<Observation<T>, String> formatter) {
        this.formatter = formatter;
    }

    protected abstract void writeRecord(String record);

    @Override
    public void dump(ObservationCollection<T> observations) {
        // Records are written one at a time in the collection's iteration order. An exception from
        // the formatter or from writeRecord stops the rest of the batch.
        observations.forEach(obs -> this.writeRecord(this.formatter.evaluate(obs)));
    }
}
