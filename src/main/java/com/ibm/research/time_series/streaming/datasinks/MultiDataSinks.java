/*
 * Static factories for sinks that receive observations grouped by key. The console, logger and
 * output-stream variants each take a formatter over key and observation, and are built from
 * ConsoleRecordSink, LoggerRecordSink and WriterRecordSink.
 */
package com.ibm.research.time_series.streaming.datasinks;

import com.ibm.research.time_series.core.functions.BinaryMapFunction;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.streaming.functions.MultiDataSink;

import java.io.OutputStream;
import java.util.Queue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

import unnamed.ConsoleRecordSink;
import unnamed.LoggerRecordSink;
import unnamed.WriterRecordSink;

public class MultiDataSinks {

    public static <K, T> MultiDataSink<K, T> console(BinaryMapFunction<K, Observation<T>, String> formatter) {
        return new ConsoleRecordSink<>(formatter);
    }

    public static <K, T> MultiDataSink<K, T> logger(Logger logger, Level level,
                                                    BinaryMapFunction<K, Observation<T>, String> formatter) {
        return new LoggerRecordSink<>(logger, level, formatter);
    }

    public static <K, T> MultiDataSink<K, T> outputStream(OutputStream stream,
                                                          BinaryMapFunction<K, Observation<T>, String> formatter) {
        return new WriterRecordSink<>(stream, formatter);
    }

    /**
     * The queue variant stores (key, observation) pairs unformatted, appending each dump's pairs
     * to the caller's queue in time-tick order.
     */
    public static <K, T> MultiDataSink<K, T> queue(Queue<Pair<K, Observation<T>>> queue) {
        return new QueueMultiDataSink<>(queue);
    }
}
