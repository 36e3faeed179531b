package com.ibm.research.time_series.kafka.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** A Kafka topic buffered as a TimeSeries<String>. */
@ExtendWith(KafkaBroker.class)
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class KafkaTimeSeriesTest {

    static List<String> render(Iterable<Observation<String>> observations) {
        List<String> out = new ArrayList<>();
        observations.forEach(o -> out.add(o.getTimeTick() + "=" + o.getValue()));
        return out;
    }

    @Test
    void topicAsSeriesWithCountedAndParsedTicks() throws Exception {
        TimeSeries<String> counted = KafkaTimeSeries.kafka("127.0.0.1", KafkaBroker.port, "ticks", 3);
        TimeSeries<String> parsed = KafkaTimeSeries.kafka("127.0.0.1", KafkaBroker.port, "ticks", 3, v -> Long.parseLong(v.split(",")[0]));
        // the readers start at the topic's end once subscribed: publish until both have seen a message
        while (counted.count() == 0 || parsed.count() == 0) {
            KafkaBroker.send("ticks", "0,w");
            Thread.sleep(200);
        }
        KafkaBroker.send("ticks", "30,c", "10,a", "20,b", "40,d");
        while (!"40,d".equals(counted.materialize().last().getValue()) || parsed.materialize().last().getTimeTick() != 40) Thread.sleep(50);

        // arrival ticks count up by one; at capacity the oldest tick goes
        List<String> c = render(counted.materialize());
        long first = Long.parseLong(c.get(0).split("=")[0]);
        assertEquals(List.of(first + "=10,a", (first + 1) + "=20,b", (first + 2) + "=40,d"), c);
        // parsed ticks order the buffer by time, whatever the arrival order; the lowest ticks are evicted
        assertEquals(List.of("20=20,b", "30=30,c", "40=40,d"), render(parsed.materialize()));
        assertEquals(List.of("30=30,c"), render(parsed.materialize(25, 35)));
        // records with equal ticks are all kept, in arrival order
        KafkaBroker.send("ticks", "60,A,6.0", "60,B,6.5", "70,C,7.0");
        while (parsed.materialize().last().getTimeTick() != 70) Thread.sleep(50);
        assertEquals(List.of("60=60,A,6.0", "60=60,B,6.5", "70=70,C,7.0"), render(parsed.materialize()));
    }
}
