/*
 * Wraps the client's Kafka access: one producer template, one AdminClient, and a new listener
 * container for each startConsumer call. The constructor uses the KafkaTemplate it is given, or
 * builds one with String serializers on bootstrapServers, and in both cases creates an AdminClient
 * on the same servers. send serialises any payload to a JSON string with fastjson before handing
 * it to the template. createTopic blocks until the broker answers, while removeTopic returns
 * without waiting.
 */
package com.ixdeto.datahub.client.kafka;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.CreateTopicsResult;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.KafkaFuture;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.listener.AcknowledgingMessageListener;
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.listener.MessageListener;

public class DatahubKafkaDriver {

    /**
     * The broker list shared by the built producer, the AdminClient and every consumer.
     */
    private String bootstrapServers;

    private KafkaTemplate kafkaTemplate;

    /**
     * Class name of the value deserializer put into each consumer's config; keys are always read
     * as Strings.
     */
    private String deserializer;

    private AdminClient adminClient;
    
    public DatahubKafkaDriver(KafkaTemplate kafkaTemplate, String bootstrapServers, String deserializer) {
        this.bootstrapServers = bootstrapServers;
        this.deserializer = deserializer;

        // A null template means a producer is built here: 3 retries, 16384-byte batches, 1 ms
        // linger and a 33554432-byte (32 MiB) buffer.
        if (kafkaTemplate == null) {
            Map<String, Object> kafkaTemplateProperties = initKafkaTemplateProperties(bootstrapServers);
            DefaultKafkaProducerFactory producerFactory = new DefaultKafkaProducerFactory(kafkaTemplateProperties);
            // false turns off auto-flush, so records are batched according to linger.ms instead of
            // being flushed after each send.
            this.kafkaTemplate = new KafkaTemplate(producerFactory, false);
        } else this.kafkaTemplate = kafkaTemplate;
        
        Properties properties = new Properties();
        properties.put("bootstrap.servers", bootstrapServers);
        adminClient = AdminClient.create(properties); 
    }

    /**
     * Auto-commit is off. An acknowledging listener commits its offsets itself (ack mode MANUAL);
     * for any other listener the container commits them after each poll (BATCH). The container is
     * already started on return.
     */
    public ConcurrentMessageListenerContainer startConsumer(String topicName, String groupId, MessageListener listener, int concurrency) {
        Map<String, Object> propertiesMap = initKafkaConsumerProperties(groupId);
        DefaultKafkaConsumerFactory consumerFactory = new DefaultKafkaConsumerFactory(propertiesMap);
        // Each call makes a fresh factory and container for one topic. Nothing here keeps a
        // reference to it, so stopping it is up to the caller.
        ContainerProperties containerProperties = new ContainerProperties(new String[]{topicName});
        containerProperties.setMessageListener(listener);
        containerProperties.setAckMode(listener instanceof AcknowledgingMessageListener
                ? ContainerProperties.AckMode.MANUAL : ContainerProperties.AckMode.BATCH);
        ConcurrentMessageListenerContainer container = new ConcurrentMessageListenerContainer(consumerFactory, containerProperties);
        // Sets how many consumer threads share the topic's partitions; any threads beyond the
        // partition count get no partitions.
        container.setConcurrency(concurrency);
    	container.start();
        return container;
    }

    public void createTopic(String topicName, int numPartitions) throws Exception {
        // The replication factor is fixed at 1, so each partition is stored on a single broker.
        NewTopic newTopic = new NewTopic(topicName, numPartitions, (short) 1);
        CreateTopicsResult result = adminClient.createTopics(Lists.newArrayList(newTopic));
        KafkaFuture<Void> kafkaFuture = result.all();
        // Blocks until the broker replies. A failure such as an existing topic arrives as an
        // ExecutionException that wraps the Kafka error.
        kafkaFuture.get();
    }

    public void removeTopic(String topicName) {
        // The result is not awaited, so a failed deletion is not reported here.
        adminClient.deleteTopics(Lists.newArrayList(topicName));
    }

    public void send(Object data, String topic) {
        // A null key leaves the partition choice to the producer's partitioner.
        kafkaTemplate.send(topic, null, JSON.toJSONString(data));
    }
    
    public void send(Object key, Object data, String topic) {
    	// With the template built here, keys use StringSerializer, so the key must be a String;
    	// equal keys go to the same partition.
    	kafkaTemplate.send(topic, key, JSON.toJSONString(data));
    }

    private Map<String, Object> initKafkaConsumerProperties(String groupId) {
        Map<String, Object> kafkaConsumerProperties = new HashMap<>();
        kafkaConsumerProperties.put("bootstrap.servers", bootstrapServers);
        kafkaConsumerProperties.put("group.id", groupId);
        // Offsets are committed only by the container, in the ack mode that startConsumer picks.
        kafkaConsumerProperties.put("enable.auto.commit", "false");
        // A consumer is evicted after 60000 ms (60 s) without heartbeats. max.poll.interval.ms of
        // 1200000 ms (20 minutes) allows slow processing between polls.
        kafkaConsumerProperties.put("session.timeout.ms", "60000");
        kafkaConsumerProperties.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        kafkaConsumerProperties.put("value.deserializer", this.deserializer);
        kafkaConsumerProperties.put("max.poll.interval.ms", "1200000");
        return kafkaConsumerProperties;
    }

    private Map<String, Object> initKafkaTemplateProperties(String kafkaBootstrapServers) {
        Map<String, Object> kafkaTemplateProperties = new HashMap<>();
        kafkaTemplateProperties.put("bootstrap.servers", kafkaBootstrapServers);
        kafkaTemplateProperties.put("retries", 3);
        kafkaTemplateProperties.put("batch.size", 16384);
        kafkaTemplateProperties.put("linger.ms", 1);
        kafkaTemplateProperties.put("buffer.memory", 33554432);
        kafkaTemplateProperties.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        kafkaTemplateProperties.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        return kafkaTemplateProperties;
    }

	public AdminClient getAdminClient() {
		return adminClient;
	}

	/**
	 * Replaces the client used by createTopic and removeTopic from then on, and closes the one it
	 * replaces.
	 */
	public void setAdminClient(AdminClient adminClient) {
		if (this.adminClient != null && this.adminClient != adminClient) {
			this.adminClient.close();
		}
		this.adminClient = adminClient;
	}

	public String getBootstrapServers() {
		return bootstrapServers;
	}
    
}
