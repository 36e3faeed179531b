package com.ibm.research.time_series.mq.timeseries;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A RabbitMQ queue (broker on 127.0.0.1:5672) buffered as a TimeSeries<String>. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MQTimeSeriesTest {

    /** Publishes the messages to the queue and reads the series once the last one is in it. */
    static List<String> publishAndRead(TimeSeries<String> ts, String queue, String... messages) throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            for (String m : messages) channel.basicPublish("", queue, null, m.getBytes(StandardCharsets.UTF_8));
        }
        String last = messages[messages.length - 1];
        while (ts.materialize().stream().noneMatch(o -> o.getValue().equals(last))) Thread.sleep(20);
        List<String> out = new ArrayList<>();
        ts.materialize().forEach(o -> out.add(o.getTimeTick() + "=" + o.getValue()));
        return out;
    }

    @Test
    void queueAsSeriesWithAndWithoutTickMapper() throws Exception {
        // without a mapper, ticks count the messages in arrival order
        TimeSeries<String> basic = MQTimeSeries.mq("127.0.0.1", "kr-basic");
        assertEquals(List.of("1=x", "2=y", "3=z"), publishAndRead(basic, "kr-basic", "x", "y", "z"));

        // the mapper's ticks order the buffer; at the maximum size the lowest tick is evicted
        TimeSeries<String> mapped = MQTimeSeries.mq("127.0.0.1", "kr-mapped", 2, m -> Long.parseLong(m.split(",")[0]));
        assertEquals(List.of("20=20,b", "30=30,c"), publishAndRead(mapped, "kr-mapped", "30,c", "10,a", "20,b"));
        // a later, lower tick still evicts the lowest before it is added
        assertEquals(List.of("5=5,e", "30=30,c"), publishAndRead(mapped, "kr-mapped", "5,e"));

        // messages with equal ticks are all kept, in arrival order
        TimeSeries<String> equal = MQTimeSeries.mq("127.0.0.1", "kr-equal", m -> Long.parseLong(m.split("\\|")[0]));
        assertEquals(List.of("600=600|A|6", "600=600|B|6.5", "700=700|C|7"), publishAndRead(equal, "kr-equal", "600|A|6", "600|B|6.5", "700|C|7"));
    }
}
