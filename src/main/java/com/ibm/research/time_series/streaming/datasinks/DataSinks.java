/*
 * Static factories that return each single-series sink of this package behind the DataSink
 * interface: console, log4j logger, output stream or queue. The first three share the formatting
 * path of RecordDataSink, which turns each observation into a string. The queue sink stores
 * observations unformatted.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.streaming.functions.DataSink;

import java.io.OutputStream;
import java.util.Queue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class DataSinks {

    public static <T> DataSink<T> console(UnaryMapFunction<Observation<T>, String> formatter) {
        return new ConsoleDataSink<>(formatter);
    }

    public static <T> DataSink<T> logger(Logger logger, Level level, UnaryMapFunction<Observation<T>, String> formatter) {
        return new LoggerDataSink<>(logger, level, formatter);
    }

    public static <T> DataSink<T> outputStream(OutputStream stream, UnaryMapFunction<Observation<T>, String> formatter) {
        return new OutputStreamDataSink<>(stream, formatter);
    }

    /**
     * The caller's queue is used directly, so every dumped observation is appended to it.
     */
    public static <T> DataSink<T> queue(Queue<Observation<T>> queue) {
        return new QueueDataSink<>(queue);
    }
}
