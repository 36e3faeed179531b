/*
 * Static factories that wrap a RabbitMqMappedReader or a RabbitMqBasicReader in a String-valued
 * TimeSeries. The shorter overloads fill in "localhost" as the host and Long.MAX_VALUE as the
 * maximum.
 */
package com.ibm.research.time_series.mq.timeseries;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.timeseries.TimeSeries;

import unnamed.RabbitMqBasicReader;
import unnamed.RabbitMqMappedReader;

public class MQTimeSeries {

    /**
     * Overloads that take tickMapper pass it to the mapped reader; the overloads without it use
     * the basic reader.
     */
    public static TimeSeries<String> mq(String host, String queueName, long maximum,
                                        UnaryMapFunction<String, Long> tickMapper) {
        return TimeSeries.reader(new RabbitMqMappedReader(host, queueName, maximum, tickMapper));
    }

    public static TimeSeries<String> mq(String host, String queueName, UnaryMapFunction<String, Long> tickMapper) {
        return mq(host, queueName, Long.MAX_VALUE, tickMapper);
    }

    public static TimeSeries<String> mq(String queueName, UnaryMapFunction<String, Long> tickMapper) {
        return mq("localhost", queueName, tickMapper);
    }

    public static TimeSeries<String> mq(String host, String queueName, long maximum) {
        return TimeSeries.reader(new RabbitMqBasicReader(host, queueName, maximum));
    }

    public static TimeSeries<String> mq(String host, String queueName) {
        return mq(host, queueName, Long.MAX_VALUE);
    }

    public static TimeSeries<String> mq(String queueName) {
        return mq("localhost", queueName);
    }
}
