/*
 * Round-trips messages through the Kafka value serializers and deserializers and compares the
 * fields. It covers a BusinessMessage with one record and six property types, a message whose
 * property holds an instance of a class outside the message types, and a ResponseMessage.
 */
package com.ixdeto.datahub.common.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdeto.datahub.common.enums.DataTypeEnum;
import com.ixdeto.datahub.common.enums.MessageOperationEnum;
import com.ixdeto.datahub.common.enums.MessageProtocolEnum;
import com.ixdeto.datahub.common.vo.BusinessMessage;
import com.ixdeto.datahub.common.vo.BusinessProperty;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.BusinessStruct;
import com.ixdeto.datahub.common.vo.ResponseMessage;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageCodecTest {

    @Test
    void businessMessageKeepsRecordsAndTypedProperties() {
        BusinessRecord record = new BusinessRecord();
        record.setId("r1");
        record.setAppId("app");
        record.setCreator("ann");
        // A fixed millisecond instant makes Date equality exact after decoding.
        record.setCreateTime(new Date(1700000000000L));
        BusinessStruct struct = new BusinessStruct("person");
        // Each DataTypeEnum is paired with its matching Java type; because BigDecimal equality
        // counts scale, "1.25" must come back with scale 2.
        List<BusinessProperty> properties = Arrays.asList(
                new BusinessProperty(DataTypeEnum.STRING, "name", "ann"),
                new BusinessProperty(DataTypeEnum.INT, "age", 18),
                new BusinessProperty(DataTypeEnum.LONG, "score", 5L),
                new BusinessProperty(DataTypeEnum.BIG_DECIMAL, "price", new BigDecimal("1.25")),
                new BusinessProperty(DataTypeEnum.BOOLEAN, "active", true),
                new BusinessProperty(DataTypeEnum.DATE, "born", new Date(1000L)));
        struct.setProperties(properties);
        record.setBusiness(struct);
        // The arguments are the message id, the response topic, the operation, the protocol and
        // the records.
        BusinessMessage message = new BusinessMessage("m1", "reply-topic", MessageOperationEnum.CREATE,
                MessageProtocolEnum.KRYO, Collections.singletonList(record));

        byte[] bytes = new MessageSerializer().serialize("datahub", message);
        BusinessMessage back = new MessageDeserializer().deserialize("datahub", bytes);

        assertEquals("m1", back.getMessageId());
        assertEquals("reply-topic", back.getResponseTopic());
        assertEquals(MessageOperationEnum.CREATE, back.getOperation());
        BusinessRecord got = back.getDatas().get(0);
        assertEquals("r1", got.getId());
        assertEquals("ann", got.getCreator());
        assertEquals(record.getCreateTime(), got.getCreateTime());
        assertEquals("person", got.getBusiness().getName());
        // Property order and each value's Java type must survive the round trip; for example, 5L
        // decoded as an Integer 5 would fail.
        for (int i = 0; i < properties.size(); i++) {
            BusinessProperty expected = properties.get(i);
            BusinessProperty actual = got.getBusiness().getProperties().get(i);
            assertEquals(expected.getDataType(), actual.getDataType());
            assertEquals(expected.getName(), actual.getName());
            assertEquals(expected.getValue(), actual.getValue());
        }
    }

    /** Not one of the types a message carries. */
    static class Foreign {
        /**
         * The field gives the instance state, so the encoder has something to write for it.
         */
        int n = 1;
    }

    @Test
    void recordsNamingAnotherClassAreNotRead() {
        BusinessRecord record = new BusinessRecord();
        BusinessStruct struct = new BusinessStruct("person");
        // An OBJECT property holds the Foreign instance, so the encoded bytes name that class.
        struct.setProperties(Collections.singletonList(new BusinessProperty(DataTypeEnum.OBJECT, "x", new Foreign())));
        record.setBusiness(struct);
        byte[] bytes = new MessageSerializer().serialize("datahub", new BusinessMessage("m2", "reply-topic",
                MessageOperationEnum.CREATE, MessageProtocolEnum.KRYO, Collections.singletonList(record)));

        List<BusinessRecord> read = new MessageDeserializer().deserialize("datahub", bytes).getDatas();

        // Serializing must not throw, and the decoder must yield no records, either null or an
        // empty list, rather than a Foreign instance.
        assertTrue(read == null || read.isEmpty(), String.valueOf(read));
    }

    @Test
    void responseMessageKeepsItsFields() {
        // The arguments are the message id, success false, the operation, the protocol, an
        // influenced count of 2, the text "failed", and null for the last field.
        ResponseMessage response = new ResponseMessage("r1", false, MessageOperationEnum.UPDATE,
                MessageProtocolEnum.KRYO, 2L, "failed", null);
        // The transaction id ties an answer to the message it answers and is set apart from the
        // constructor.
        response.setTransactionId("m1");

        byte[] bytes = new ResponseSerializer().serialize("reply-topic", response);
        ResponseMessage back = new ResponseDeserializer().deserialize("reply-topic", bytes);

        assertEquals("r1", back.getMessageId());
        assertEquals("m1", back.getTransactionId());
        assertEquals(false, back.getSuccess());
        assertEquals(MessageOperationEnum.UPDATE, back.getOperation());
        assertEquals(2L, back.getInfluencedCount());
        assertEquals("failed", back.getMessage());
    }
}
