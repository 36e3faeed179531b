/*
 * Checks that Kafka records and RabbitMQ messages, turned into observations by small parsing
 * lambdas, come out of the readers and of the StreamTimeSeries and StreamMultiTimeSeries built on
 * them. The obs and keyed helpers parse "tick,value" and "key,tick,value" text, and take and the
 * inline loops keep polling until the expected count has arrived, so each test relies on the
 * broker delivering everything, bounded by the class timeout. Kafka records are sent before the
 * readers are built, while the RabbitMQ queues are declared and purged, then the readers are
 * built, and only then is anything published.
 */
package com.ibm.research.time_series.streaming.io;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.MultiTimeSeries;
import com.ibm.research.time_series.core.utils.Pair;
import com.ibm.research.time_series.kafka.timeseries.KafkaBroker;
import com.ibm.research.time_series.streaming.timeseries.StreamMultiTimeSeries;
import com.ibm.research.time_series.streaming.timeseries.StreamTimeSeries;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Kafka records and RabbitMQ messages as observations of StreamTimeSeries / StreamMultiTimeSeries. */
@ExtendWith(KafkaBroker.class)
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BrokerStreamReadersTest {

    /**
     * Splits "tick,value" at every comma; p[1] is read unchecked, so the text must hold a comma,
     * and a tick that is not a long makes parseLong throw.
     */
    static Optional<Observation<String>> obs(String s) {
        String[] p = s.split(",");
        return Optional.of(new Observation<>(Long.parseLong(p[0]), p[1]));
    }

    /** "key,tick,value"; anything else holds no observation. */
    static Optional<Pair<String, Observation<String>>> keyed(String s) {
        // For "x,2,c" the first comma is at 1, giving key "x" and obs("2,c"), that is tick 2 with
        // value "c"; "junk" has no comma and gives empty, so it yields no observation.
        int i = s.indexOf(',');
        return i < 0 ? Optional.empty() : obs(s.substring(i + 1)).map(o -> new Pair<>(s.substring(0, i), o));
    }

    /** Polls the stream until n observations came out, as "key:tick=value" in the order handed out. */
    static List<String> take(Supplier<MultiTimeSeries<?, String>> poll, int n) {
        // A poll may hand out any number of observations, none included, so the loop polls until n
        // have been collected; they are added in the order materialize gives them, which is why
        // callers sort before comparing.
        List<String> out = new ArrayList<>();
        while (out.size() < n) {
            poll.get().materialize().forEach((k, ts) -> ts.forEach(o -> out.add(k + ":" + o.getTimeTick() + "=" + o.getValue())));
        }
        return out;
    }

    @Test
    void kafkaRecordsBecomeObservations() throws Exception {
        // The three records are already on the topic when the reader is built, and the loop below
        // expects all of them, in tick order.
        KafkaBroker.send("kr-stream", "1,a", "2,b", "3,c");
        KafkaStreamTimeSeriesReader<String, String, String> reader = new KafkaStreamTimeSeriesReader<>(KafkaBroker.consumer(), "kr-stream", r -> obs(r.value()), 100);
        StreamTimeSeries<String> single = StreamTimeSeries.reader(reader);
        List<String> out = new ArrayList<>();
        while (out.size() < 3) single.poll().materialize().forEach(o -> out.add(o.getTimeTick() + "=" + o.getValue()));
        assertEquals(List.of("1=a", "2=b", "3=c"), out);
        // The reader is closed before the multi-series half of the test builds its own consumer.
        reader.close();

        // Four records but only three observations: "junk" is dropped by keyed, so take stops at
        // three.
        KafkaBroker.send("kr-multi", "x,1,a", "junk", "y,1,b", "x,2,c");
        KafkaStreamMultiTimeSeriesReader<String, String, String, String> multiReader = new KafkaStreamMultiTimeSeriesReader<>(KafkaBroker.consumer(), "kr-multi", r -> keyed(r.value()), 100);
        StreamMultiTimeSeries<String, String> multi = StreamMultiTimeSeries.reader(multiReader);
        List<String> got = take(multi::poll, 3);
        // Sorting by natural String order makes the comparison independent of the order in which
        // keys x and y come out of a poll.
        got.sort(null);
        assertEquals(List.of("x:1=a", "x:2=c", "y:1=b"), got);
        multiReader.close();
    }

    @Test
    void mqMessagesBecomeObservations() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            // Declaring the queues first makes sure the publishes below have a target; the purges
            // drop messages left over from earlier runs so the counts match exactly.
            channel.queueDeclare("kr-stream", false, false, false, null);
            channel.queueDeclare("kr-multi", false, false, false, null);
            channel.queuePurge("kr-stream");
            channel.queuePurge("kr-multi");
            // Both readers are built before anything is published to their queues.
            MQStreamTimeSeriesReader<String> reader = new MQStreamTimeSeriesReader<>("127.0.0.1", "kr-stream", b -> obs(new String(b, StandardCharsets.UTF_8)));
            MQStreamMultiTimeSeriesReader<String, String> multiReader = new MQStreamMultiTimeSeriesReader<>("127.0.0.1", "kr-multi", b -> keyed(new String(b, StandardCharsets.UTF_8)));
            for (String m : new String[]{"1,a", "2,b", "3,c"}) channel.basicPublish("", "kr-stream", null, m.getBytes(StandardCharsets.UTF_8));
            for (String m : new String[]{"x,1,a", "junk", "y,1,b", "x,2,c"}) channel.basicPublish("", "kr-multi", null, m.getBytes(StandardCharsets.UTF_8));

            StreamTimeSeries<String> single = StreamTimeSeries.reader(reader);
            List<String> out = new ArrayList<>();
            while (out.size() < 3) single.poll().materialize().forEach(o -> out.add(o.getTimeTick() + "=" + o.getValue()));
            assertEquals(List.of("1=a", "2=b", "3=c"), out);
            reader.close();

            // The keyed reader gets the same four messages as the Kafka case and must give the
            // same three sorted observations.
            List<String> got = take(StreamMultiTimeSeries.reader(multiReader)::poll, 3);
            got.sort(null);
            assertEquals(List.of("x:1=a", "x:2=c", "y:1=b"), got);
            multiReader.close();
        }
    }
}
