/*
 * Stand-in servers for a manual run: a real Kafka broker (spring-kafka-test's embedded broker with
 * its ZooKeeper) and mongo-java-server, an in-memory server of the MongoDB wire protocol. Neither
 * Kafka nor MongoDB can be installed here.
 */
package com.ixdeto.datahub.stub;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * Starts the broker on localhost:${kafka.port} (9092) with the data hub topic, and the MongoDB
 * stand-in on localhost:${mongo.port} (27017); runs until stopped.
 */
public class StubServers {

    public static void main(String[] args) throws Exception {
        int kafkaPort = Integer.getInteger("kafka.port", 9092);
        int mongoPort = Integer.getInteger("mongo.port", 27017);

        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, 1, "datahub")
                .kafkaPorts(kafkaPort);
        broker.afterPropertiesSet();
        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind("localhost", mongoPort);

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            mongo.shutdown();
            broker.destroy();
        }));
        System.out.println("Stub servers ready: kafka " + broker.getBrokersAsString() + ", mongodb localhost:" + mongoPort);
        Thread.currentThread().join();
    }
}
