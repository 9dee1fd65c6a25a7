/*
 * Wraps one Kafka cluster, named by its bootstrap servers, for sending JSON-encoded values,
 * starting listener containers and creating or deleting topics. The constructor sets up two shared
 * clients: a KafkaTemplate (the caller's or one built here) used by both send methods, and an
 * AdminClient used by the topic methods. startConsumer builds a new consumer factory on each call
 * from the stored servers and value deserializer plus the given group id, and returns the started
 * container for the caller to manage.
 */
package com.ixdeto.datahub.client.kafka;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.CreateTopicsResult;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.KafkaFuture;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.listener.AbstractMessageListenerContainer;
import org.springframework.kafka.listener.ConcurrentMessageListenerContainer;
import org.springframework.kafka.listener.MessageListener;
import org.springframework.kafka.listener.ContainerProperties;

public class KafkaDriver {

	private static Map<String, KafkaDriver> kafkaDriverMap = new ConcurrentHashMap<>();
	private String bootstrapServers;
	private KafkaTemplate kafkaTemplate;
	private String deserializer;
	private AdminClient adminClient;
	
	public KafkaDriver (KafkaTemplate kafkaTemplate, String bootstrapServers, String deserializer) {
		
		this.bootstrapServers = bootstrapServers;
		this.deserializer = deserializer;
		
		if(kafkaTemplate == null) {
			
			Map<String, Object> kafkaTemplateProperties = initKafkaTemplateProperties(bootstrapServers);
			
			DefaultKafkaProducerFactory producerFactory = new DefaultKafkaProducerFactory(kafkaTemplateProperties);
			
			// When no template is passed in, one is built with autoFlush set to true, so each send
			// is flushed at once instead of waiting for the batch to fill or the linger time to
			// pass.
			this.kafkaTemplate = new KafkaTemplate(producerFactory, true);
		} else {
			this.kafkaTemplate = kafkaTemplate;
		}

		// 构建admin client
		Properties properties = new Properties();
		properties.put("bootstrap.servers", bootstrapServers);

		// The admin client needs only the bootstrap address and is created for every driver, even
		// when a template is supplied.
		adminClient = AdminClient.create(properties);
	}

	/**
	 * 启动lister进行消费
	 * 
	 * @param topicName
	 * @param concurrency
	 * @return
	 */
	public ConcurrentMessageListenerContainer startConsumer(String topicName, String groupId, MessageListener listener, int concurrency) {
		//group
		Map<String, Object> propertiesMap = initKafkaConsumerProperties(groupId);
		
		DefaultKafkaConsumerFactory consumerFactory = new DefaultKafkaConsumerFactory(propertiesMap);
		
		//开启消费线程
		ContainerProperties containerProperties = new ContainerProperties(topicName);
		
		containerProperties.setMessageListener(listener);
		// Auto commit is off in the consumer settings, so with BATCH the container commits offsets
		// after all records from one poll have been handed to the listener.
		containerProperties.setAckMode(ContainerProperties.AckMode.BATCH);
		
		ConcurrentMessageListenerContainer container = new ConcurrentMessageListenerContainer(consumerFactory, containerProperties);
		// Concurrency sets how many consumers the container runs in the same group, and the
		// topic's partitions are split among them.
		container.setConcurrency(concurrency);
		
		container.start();
		
		return container;
	}
	
	/**
	 * 创建topic 
	 * @param topicName
	 * @param numPartitions
	 * @throws Exception 
	 */
	public void createTopic(String topicName, int numPartitions) throws Exception{

		// Replication factor is fixed at 1, so each partition lives on a single broker.
		NewTopic newTopic = new NewTopic(topicName, numPartitions, (short)1);

		CreateTopicsResult result = adminClient.createTopics(Lists.newArrayList(newTopic));

		KafkaFuture<Void> kafkaFuture = result.all();

		// Blocking on get makes the call wait for the broker's answer, and a failure such as an
		// already existing topic is thrown from here.
		kafkaFuture.get();
	}

	/**
	 * 删除topic
	 * @param topicName
	 */
	public void removeTopic(String topicName) {

		// The delete result is not waited on, so the topic may still exist when this returns and
		// errors do not reach the caller.
		adminClient.deleteTopics(Lists.newArrayList(topicName));
	}
	
	public void send(Object data, String topic){
		
		// fastjson turns the value into a JSON string; with a null key the producer's partitioner
		// picks the partition.
		kafkaTemplate.send(topic, null, JSON.toJSONString(data));
	}
	
	public void send(Object key, Object data, String topic){
		
		kafkaTemplate.send(topic, key, JSON.toJSONString(data));
	}
	
	private Map<String, Object> initKafkaConsumerProperties(String groupId){
		
		Map<String, Object> kafkaConsumerProperties = new HashMap<>();
		
		kafkaConsumerProperties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
		
		kafkaConsumerProperties.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
		
		kafkaConsumerProperties.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
		kafkaConsumerProperties.put(ConsumerConfig.SESSION_TIMEOUT_MS_CONFIG, "60000");
		kafkaConsumerProperties.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringDeserializer");
		kafkaConsumerProperties.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, deserializer);
		// Session timeout is 60000 ms (one minute) and max poll interval is 1200000 ms (twenty
		// minutes), so the listener may spend up to twenty minutes on one poll's records before
		// the consumer is dropped from the group.
		kafkaConsumerProperties.put(ConsumerConfig.MAX_POLL_INTERVAL_MS_CONFIG, "1200000");
		
		return kafkaConsumerProperties;
	}
	
	private Map<String, Object> initKafkaTemplateProperties(String kafkaBootstrapServers){
		
		Map<String, Object> kafkaTemplateProperties = new HashMap<>();
		
		kafkaTemplateProperties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, kafkaBootstrapServers);
		kafkaTemplateProperties.put(ProducerConfig.RETRIES_CONFIG, 3);
		kafkaTemplateProperties.put(ProducerConfig.BATCH_SIZE_CONFIG, 16384);
		kafkaTemplateProperties.put(ProducerConfig.LINGER_MS_CONFIG, 1);
		// Producer settings: up to 3 retries, batches of 16384 bytes, 1 ms linger and 33554432
		// bytes (32 MiB) of send buffer, with keys and values serialized as strings.
		kafkaTemplateProperties.put(ProducerConfig.BUFFER_MEMORY_CONFIG, 33554432);
		kafkaTemplateProperties.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringSerializer");
		kafkaTemplateProperties.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, "org.apache.kafka.common.serialization.StringSerializer");
		
		return kafkaTemplateProperties;
	}

	public AdminClient getAdminClient() {
		return adminClient;
	}

	public void setAdminClient(AdminClient adminClient) {
		this.adminClient = adminClient;
	}

	public String getBootstrapServers() {
		return bootstrapServers;
	}
}
