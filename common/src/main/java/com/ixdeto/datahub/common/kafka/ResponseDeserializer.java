/*
 * Kafka deserializer for ResponseMessage values, which share the frame format handled by
 * BusinessMessageUtils.decode.
 */
package com.ixdeto.datahub.common.kafka;

import com.ixdeto.datahub.common.utils.BusinessMessageUtils;
import com.ixdeto.datahub.common.vo.ResponseMessage;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;

public class ResponseDeserializer implements Deserializer<ResponseMessage> {

    @Override
    public void configure(Map configs, boolean isKey) {}

    @Override
    public ResponseMessage deserialize(String topic, byte[] data) {
        // The record-list fallback in decode applies only if ResponseMessage is a BusinessMessage
        // type; otherwise an unreadable body gives null.
        return BusinessMessageUtils.decode(data, ResponseMessage.class);
    }

    @Override
    public void close() {}
}
