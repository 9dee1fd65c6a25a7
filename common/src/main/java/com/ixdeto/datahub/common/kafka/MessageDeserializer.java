/*
 * Kafka deserializer that turns record bytes into a BusinessMessage through
 * BusinessMessageUtils.decode, which parses the header and picks the protocol handler; configure
 * and close do nothing.
 */
package com.ixdeto.datahub.common.kafka;

import com.ixdeto.datahub.common.utils.BusinessMessageUtils;
import com.ixdeto.datahub.common.vo.BusinessMessage;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;

/**
 * 消息反序列化器(供消费方使用)
 *
 */
public class MessageDeserializer implements Deserializer<BusinessMessage>  {

    @Override
    public void configure(Map configs, boolean isKey) {}

    @Override
    public BusinessMessage deserialize(String topic, byte[] data) {
        // The topic is ignored, and a decode failure that raises an Exception comes back as null.
        return BusinessMessageUtils.decode(data, BusinessMessage.class);
    }

    @Override
    public void close() {}
}
