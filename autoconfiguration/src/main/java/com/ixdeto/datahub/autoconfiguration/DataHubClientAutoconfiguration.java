/*
 * Spring Boot auto-configuration that applies only when KafkaTemplate is on the classpath and
 * builds a Kafka-backed Datahub client in three linked beans. The driver wraps the context's
 * KafkaTemplate with the bootstrap servers and consumer deserializer. The listener is built on
 * that driver and is already listening when returned. The client joins DatahubProperties values
 * with the template and listener.
 */
package com.ixdeto.datahub.autoconfiguration;

import com.ixdeto.datahub.client.DatahubClient;
import com.ixdeto.datahub.client.impl.KafkaDatahubClient;
import com.ixdeto.datahub.client.kafka.DatahubKafkaDriver;
import com.ixdeto.datahub.client.kafka.ResponseMessageListener;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.KafkaTemplate;

@Configuration
@ConditionalOnClass({KafkaTemplate.class})
@EnableConfigurationProperties({DatahubProperties.class})
public class DataHubClientAutoconfiguration {

    // Neither placeholder has a default, so both keys must be set or startup fails.
    @Value("${spring.kafka.bootstrap-servers}")
    private String bootstrapServers;

    @Value("${spring.kafka.consumer.value-deserializer}")
    private String deserializer;

    private DatahubProperties datahubProperties;

    public DataHubClientAutoconfiguration(DatahubProperties datahubProperties) {
        this.datahubProperties = datahubProperties;
    }

    @Bean(name = "datahubKafkaDriver")
    public DatahubKafkaDriver datahubKafkaDriver(KafkaTemplate kafkaTemplate){
        return new DatahubKafkaDriver(kafkaTemplate, bootstrapServers, deserializer);
    }

    @Bean
    public ResponseMessageListener responseMessageListener(DatahubKafkaDriver datahubKafkaDriver){
        ResponseMessageListener listener = new ResponseMessageListener(datahubKafkaDriver);
        // check runs before startListen, and listening begins during bean creation, before any
        // client bean exists.
        listener.check();
        listener.startListen();
        return listener;
    }

    @Bean
    @ConditionalOnMissingBean(DatahubClient.class)
    public DatahubClient DataHubClient(KafkaTemplate kafkaTemplate, ResponseMessageListener responseMessageListener){
        // The client reads settings by these exact string keys.
        Map<String, String> properties = new HashMap<>();
        properties.put("appId", datahubProperties.getAppId());
        properties.put("address", datahubProperties.getAddress());
        properties.put("serialization", datahubProperties.getSerialization());
        return new KafkaDatahubClient(properties, kafkaTemplate, responseMessageListener);
    }
}
