/*
 * Kafka serializer that turns a ResponseMessage into header-prefixed bytes through
 * BusinessMessageUtils.encode, ignoring the topic and configuration.
 */
package com.ixdeto.datahub.common.kafka;

import com.ixdeto.datahub.common.utils.BusinessMessageUtils;
import com.ixdeto.datahub.common.vo.ResponseMessage;

import java.util.Map;

import org.apache.kafka.common.serialization.Serializer;

public class ResponseSerializer  implements Serializer<ResponseMessage> {

    @Override
    public void configure(Map configs, boolean isKey) {}

    @Override
    public byte[] serialize(String topic, ResponseMessage data) {
        return BusinessMessageUtils.encode(data);
    }

    @Override
    public void close() {}
}
