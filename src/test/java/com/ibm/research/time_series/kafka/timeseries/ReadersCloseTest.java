package com.ibm.research.time_series.kafka.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.streaming.io.KafkaStreamMultiTimeSeriesReader;
import com.ibm.research.time_series.streaming.io.KafkaStreamTimeSeriesReader;
import com.ibm.research.time_series.streaming.io.MQStreamMultiTimeSeriesReader;
import com.ibm.research.time_series.streaming.io.MQStreamTimeSeriesReader;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import unnamed.RabbitMqBasicReader;
import unnamed.RabbitMqMappedReader;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A program that opens every Kafka and RabbitMQ reader and closes them exits on its own. */
@ExtendWith(KafkaBroker.class)
class ReadersCloseTest {

    /** The program run in its own JVM: args[0] is the Kafka port. */
    public static void main(String[] args) {
        String server = "127.0.0.1";
        // The child JVM does not run the extension, so the port comes from the argument;
        // consumer() reads it from this field.
        KafkaBroker.port = Integer.parseInt(args[0]);
        KafkaTimeSeriesReader series = new KafkaTimeSeriesReaderWithParse(server, KafkaBroker.port, "kr-close", 10, Long::parseLong);
        KafkaStreamTimeSeriesReader<String, String, String> stream = new KafkaStreamTimeSeriesReader<>(KafkaBroker.consumer(), "kr-close", r -> Optional.empty(), 500);
        KafkaStreamMultiTimeSeriesReader<String, String, String, String> multi = new KafkaStreamMultiTimeSeriesReader<>(KafkaBroker.consumer(), "kr-close", r -> Optional.empty(), 500);
        // Both stream readers are read once, so they are closed after they have started reading.
        stream.read();
        multi.read();
        RabbitMqBasicReader basic = new RabbitMqBasicReader(server, "kr-close", 10);
        RabbitMqMappedReader mapped = new RabbitMqMappedReader(server, "kr-close", 10, Long::parseLong);
        MQStreamTimeSeriesReader<String> mqStream = new MQStreamTimeSeriesReader<>(server, "kr-close", b -> Optional.<Observation<String>>empty());
        MQStreamMultiTimeSeriesReader<String, String> mqMulti = new MQStreamMultiTimeSeriesReader<>(server, "kr-close", b -> Optional.empty());
        // Every reader is closed and main returns; the child exits only if nothing is left
        // running.
        series.close();
        stream.close();
        multi.close();
        basic.close();
        mapped.close();
        mqStream.close();
        mqMulti.close();
    }

    @Test
    void closedReadersLetTheJvmExit() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("127.0.0.1");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            // The queue is declared up front, non-durable, non-exclusive and not auto-deleted, so
            // the MQ readers in the child find it.
            channel.queueDeclare("kr-close", false, false, false, null);
        }
        // The same java binary and class path run this class as the main class; output is
        // discarded so a full pipe cannot block the child.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                ReadersCloseTest.class.getName(), String.valueOf(KafkaBroker.port)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        boolean exited = p.waitFor(30, TimeUnit.SECONDS);
        // A child that is still running is killed so it does not outlive the test; the exit check
        // comes first so its message is the one reported.
        p.destroyForcibly();
        assertTrue(exited, "the program did not exit after closing its readers");
        // The exit code must also be 0, so main ended without an uncaught exception.
        assertEquals(0, p.exitValue());
    }

    @Test
    void mqReaderClosesAfterAFailedConnect() {
        // no broker listens on 127.0.0.2: the constructor closes what it opened and throws the connection error
        assertThrows(RuntimeException.class, () -> new MQStreamTimeSeriesReader<>("127.0.0.2", "kr-close", b -> Optional.<Observation<String>>empty()));
    }
}
