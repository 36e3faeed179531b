/*
 * A JUnit extension that starts one in-process single-node Kafka broker in KRaft mode, which acts
 * as both broker and controller, on two free ports of 127.0.0.1. The broker, its data directory
 * and a String producer live in static fields, so the first test class to run starts them and
 * every later class using the extension reuses them. Registering the instance in the root store
 * makes JUnit call close once the whole run ends. Tests reach the broker through port, consumer()
 * and send().
 */
package com.ibm.research.time_series.kafka.timeseries;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.tools.StorageTool;
import org.apache.commons.io.FileUtils;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.utils.Time;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

/** One single-node KRaft Kafka broker on 127.0.0.1 (free port), shared by every test class that uses this extension. */
public final class KafkaBroker implements BeforeAllCallback, ExtensionContext.Store.CloseableResource {
    /**
     * Set by beforeAll, or directly by a program that is handed the port of a broker already
     * running.
     */
    public static int port;
    private static KafkaRaftServer server;
    private static Path dir;
    private static KafkaProducer<String, String> producer;

    @Override
    public synchronized void beforeAll(ExtensionContext context) throws Exception {
        // Synchronized with this null check, so a second test class, even one run in parallel,
        // reuses the running broker.
        if (server != null) return;
        dir = Files.createTempDirectory("kafka-broker");
        int controllerPort;
        // Binding to port 0 lets the system choose free ports; the sockets are closed again so the
        // broker can bind them.
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            port = a.getLocalPort();
            controllerPort = b.getLocalPort();
        }
        Properties p = new Properties();
        p.put("process.roles", "broker,controller");
        p.put("node.id", "1");
        // Node 1 is the only voter of the controller quorum, on the controller port.
        p.put("controller.quorum.voters", "1@127.0.0.1:" + controllerPort);
        p.put("listeners", "PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + controllerPort);
        p.put("controller.listener.names", "CONTROLLER");
        p.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
        p.put("log.dirs", dir.resolve("logs").toString());
        // Internal topics get one replica and one partition because there is only one broker.
        p.put("offsets.topic.replication.factor", "1");
        p.put("offsets.topic.num.partitions", "1");
        p.put("transaction.state.log.replication.factor", "1");
        // No rebalance delay, so a new consumer group starts reading without waiting.
        p.put("group.initial.rebalance.delay.ms", "0");
        Path config = dir.resolve("server.properties");
        try (FileOutputStream out = new FileOutputStream(config.toFile())) {
            p.store(out, null);
        }
        // The log directory must be formatted with a cluster id before the server starts; the
        // tool's printout is discarded.
        StorageTool.execute(new String[]{"format", "-t", Uuid.randomUuid().toString(), "-c", config.toString()}, new PrintStream(new java.io.ByteArrayOutputStream()));
        server = new KafkaRaftServer(new KafkaConfig(p), Time.SYSTEM);
        server.startup();
        Properties pp = new Properties();
        pp.put("bootstrap.servers", "127.0.0.1:" + port);
        producer = new KafkaProducer<>(pp, new StringSerializer(), new StringSerializer());
        // The root store closes CloseableResource values when the whole run ends, so close runs
        // after the last test class.
        context.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).put(KafkaBroker.class.getName(), this);
    }

    @Override
    public synchronized void close() throws Exception {
        // The producer is closed before the broker goes down; server is reset to null so a later
        // beforeAll would start a new broker, and the data directory is removed last.
        producer.close();
        server.shutdown();
        server.awaitShutdown();
        server = null;
        FileUtils.deleteQuietly(dir.toFile());
    }

    /** Settings of a consumer of the broker, in a group of its own, reading from the start of a topic. */
    public static Properties consumer() {
        Properties p = new Properties();
        p.put("bootstrap.servers", "127.0.0.1:" + port);
        // A fresh group id per call, so each consumer reads the topic on its own from the earliest
        // offset.
        p.put("group.id", UUID.randomUUID().toString());
        p.put("auto.offset.reset", "earliest");
        p.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        p.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        return p;
    }

    /** Publishes the values to the topic, in order, and waits until the broker has them. */
    public static void send(String topic, String... values) throws Exception {
        // get() blocks on each send, so values are stored one after another in the given order
        // before this returns.
        for (String v : values) producer.send(new ProducerRecord<>(topic, v)).get();
    }
}
