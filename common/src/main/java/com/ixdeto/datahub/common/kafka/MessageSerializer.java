/*
 * Kafka serializer that writes a BusinessMessage as header-prefixed bytes through
 * BusinessMessageUtils.encode; it keeps no state.
 */
package com.ixdeto.datahub.common.kafka;

import com.ixdeto.datahub.common.utils.BusinessMessageUtils;
import com.ixdeto.datahub.common.vo.BusinessMessage;

import java.util.Map;

import org.apache.kafka.common.serialization.Serializer;

/**
 * 消息序列化器
 *
 */
public class MessageSerializer implements Serializer<BusinessMessage> {

    @Override
    public void configure(Map configs, boolean isKey) {}

    @Override
    public byte[] serialize(String topic, BusinessMessage data) {
        // An encoding failure surfaces as IllegalStateException from encode, unlike the null
        // result on the reading side.
        return BusinessMessageUtils.encode(data);
    }

    @Override
    public void close() {}
}
