/*
 * Static factories that wrap a Kafka topic in a String TimeSeries through a buffering reader.
 * Overloads that take a parse function derive each observation's tick from the record text, and
 * the others tick records by a running count. The shorter overloads fill in defaults and delegate
 * to the full four- or five-argument form.
 */
package com.ibm.research.time_series.kafka.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

public class KafkaTimeSeries {

    public static TimeSeries<String> kafka(String server, int port, String topic, long capacity, UnaryMapFunction<String, Long> parseTimestamp) {
        return TimeSeries.reader(new KafkaTimeSeriesReaderWithParse(server, port, topic, capacity, parseTimestamp));
    }

    public static TimeSeries<String> kafka(String server, String topic, UnaryMapFunction<String, Long> parseTimestamp) {
        // Defaults are port 9092 and capacity Long.MAX_VALUE, which in effect leaves the buffer
        // unbounded.
        return kafka(server, 9092, topic, Long.MAX_VALUE, parseTimestamp);
    }

    public static TimeSeries<String> kafka(String topic, UnaryMapFunction<String, Long> parseTimestamp) {
        return kafka("localhost", topic, parseTimestamp);
    }

    public static TimeSeries<String> kafka(String server, int port, String topic, long capacity) {
        return TimeSeries.<String>reader(new KafkaTimeSeriesReaderWithoutParse(server, port, topic, capacity));
    }

    public static TimeSeries<String> kafka(String server, String topic) {
        return kafka(server, 9092, topic, Long.MAX_VALUE);
    }

    public static TimeSeries<String> kafka(String topic) {
        return kafka("localhost", topic);
    }
}
