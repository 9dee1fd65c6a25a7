/*
 * Turns a BusinessRecord into Kafka message bytes with Kryo, building a fresh Kryo instance on
 * every call; the topic is ignored and configure and close do nothing.
 */
package com.ixdeto.datahub.client.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.ByteBufferOutput;
import com.ixdeto.datahub.common.vo.BusinessRecord;

import java.util.Map;

import org.apache.kafka.common.serialization.Serializer;

public class BusinessRecordSerializer implements Serializer <BusinessRecord>{
    public BusinessRecordSerializer() {
    }

    public void configure(Map configs, boolean isKey) {
    }

    public byte[] serialize(String topic, BusinessRecord data) {
        // 1 KB initial buffer, no upper limit on growth
        ByteBufferOutput output = new ByteBufferOutput(1024, -1);
        Throwable error = null;

        byte[] bytes;
        try {
            // A new Kryo per call means no Kryo state is shared between calls or threads.
            Kryo kryo = new Kryo();
            // Lets classes inside the record be written without registering them first.
            kryo.setRegistrationRequired(false);
            kryo.writeObject(output, data);
            output.flush();
            // Copies only the bytes written so far, not the whole buffer.
            bytes = output.toBytes();
        } catch (Throwable e) {
            // Kept so that a failure from close is attached as suppressed instead of replacing the
            // original exception.
            error = e;
            throw e;
        } finally {
            if (output != null) {
                if (error != null) {
                    try {
                        output.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                } else {
                    output.close();
                }
            }

        }

        return bytes;
    }

    public void close() {
    }
}
