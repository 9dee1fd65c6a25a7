/*
 * Drives the gateway as an outside writer would. Raw BusinessMessages go straight onto the datahub
 * topic, answers are read from a dedicated response topic, and the stored data is checked through
 * REST for get by id, search, aggregate and business names. Each test uses its own app id, writes
 * or reads, so their data stay apart.
 */
package com.ixdeto.datahub.gateway;

import static com.ixdeto.datahub.gateway.GatewayTestSupport.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdeto.datahub.common.enums.MessageOperationEnum;
import com.ixdeto.datahub.common.enums.MessageProtocolEnum;
import com.ixdeto.datahub.common.kafka.MessageSerializer;
import com.ixdeto.datahub.common.kafka.ResponseDeserializer;
import com.ixdeto.datahub.common.vo.BusinessMessage;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.ResponseMessage;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The client auto-configuration is excluded, so this context holds only the gateway, and a random
 * port serves REST through TestRestTemplate.
 */
@SpringBootTest(classes = DatahubGatewayApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.kafka.bootstrap-servers=${spring.embedded.kafka.brokers}",
                "spring.autoconfigure.exclude=com.ixdeto.datahub.autoconfiguration.DataHubClientAutoconfiguration"})
@EmbeddedKafka(topics = "datahub")
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class GatewayApplicationTest {

    // Every message sent here names this topic for its answer, and the consumer below subscribes
    // to it.
    private static final String RESPONSE_TOPIC = "gateway-test-responses";

    @DynamicPropertySource
    static void mongo(DynamicPropertyRegistry registry) {
        GatewayTestSupport.mongoProperties(registry);
    }

    @Autowired
    private EmbeddedKafkaBroker broker;

    @Autowired
    private TestRestTemplate rest;

    private Producer<String, BusinessMessage> producer;

    private Consumer<String, ResponseMessage> responses;

    @BeforeAll
    void connect() {
        // Values are encoded with MessageSerializer, the codec the gateway's listener reads.
        producer = new DefaultKafkaProducerFactory<>(KafkaTestUtils.producerProps(broker),
                new StringSerializer(), new MessageSerializer()).createProducer();
        // Uses group "gateway-test" with auto-commit enabled.
        Map<String, Object> props = KafkaTestUtils.consumerProps("gateway-test", "true", broker);
        // Starting from the earliest offset means answers produced before the consumer's first
        // partition assignment are still read.
        props.put("auto.offset.reset", "earliest");
        responses = new DefaultKafkaConsumerFactory<>(props, new StringDeserializer(),
                new ResponseDeserializer()).createConsumer();
        responses.subscribe(Collections.singletonList(RESPONSE_TOPIC));
    }

    @AfterAll
    void close() {
        producer.close();
        responses.close();
    }

    // Sends one message with a random id, then polls for up to 30 seconds for the answer whose
    // transaction id equals that id; other answers read along the way are dropped. Throws
    // AssertionError if none arrives.
    private ResponseMessage write(MessageOperationEnum operation, BusinessRecord... records) {
        String messageId = UUID.randomUUID().toString();
        producer.send(new ProducerRecord<>("datahub", new BusinessMessage(messageId, RESPONSE_TOPIC, operation,
                MessageProtocolEnum.KRYO, Arrays.asList(records))));
        // Flushing pushes the message out before the wait for its answer begins.
        producer.flush();
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (ConsumerRecord<String, ResponseMessage> record : responses.poll(Duration.ofMillis(200))) {
                if (messageId.equals(record.value().getTransactionId())) {
                    return record.value();
                }
            }
        }
        throw new AssertionError("no response to " + messageId);
    }

    // Posts a JSON body, asserts the HTTP status with the body as the failure text, and returns
    // the parsed body.
    private JSONObject post(String path, String body, int status) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        ResponseEntity<String> answer = rest.postForEntity(path, new HttpEntity<>(body, headers), String.class);
        assertEquals(status, answer.getStatusCodeValue(), answer.getBody());
        return JSON.parseObject(answer.getBody());
    }

    // Looks up a property value by name in business.properties, taking the first match, and
    // returns null when none matches.
    private static Object property(JSONObject record, String name) {
        for (Object property : record.getJSONObject("business").getJSONArray("properties")) {
            if (name.equals(((JSONObject) property).getString("name"))) {
                return ((JSONObject) property).get("value");
            }
        }
        return null;
    }

    @Test
    void createAndUpdateArriveOverKafkaAndAreAnswered() {
        // Two persons, ann 30 and bob 40, created under app "writes".
        ResponseMessage created = write(MessageOperationEnum.CREATE,
                person("writes", "name", "ann", "age", 30), person("writes", "name", "bob", "age", 40));
        assertTrue(created.getSuccess());
        assertEquals(2L, created.getInfluencedCount());
        assertEquals(MessageOperationEnum.CREATE, created.getOperation());

        // The expression's quotes are escaped twice, once for Java and once for JSON.
        JSONObject bob = post("/datahub/writes/person/search", "{\"el\":\"name == \\\"bob\\\"\"}", 200)
                .getJSONObject("data").getJSONArray("data").getJSONObject(0);
        // The change carries only age, so finding name still "bob" afterwards shows that UPDATE
        // merges properties rather than replacing them.
        BusinessRecord change = person("writes", "age", 41);
        change.setId(bob.getString("id"));
        change.setReviser("carl");
        ResponseMessage updated = write(MessageOperationEnum.UPDATE, change);
        assertTrue(updated.getSuccess());
        assertEquals(1L, updated.getInfluencedCount());

        JSONObject stored = JSON.parseObject(rest.getForObject("/datahub/writes/person/" + bob.getString("id"),
                String.class)).getJSONObject("data");
        assertEquals(41, property(stored, "age"));
        assertEquals("bob", property(stored, "name"));
        assertEquals("carl", stored.getString("reviser"));
    }

    @Test
    void aFailedWriteIsAnsweredWithItsError() {
        BusinessRecord noApp = person(null, "name", "x");
        // A record with a null app id fails to be created, and the failure is answered rather than
        // lost.
        ResponseMessage answer = write(MessageOperationEnum.CREATE, noApp);
        assertEquals(false, answer.getSuccess());
        // The count is 0 because the only create threw before it was counted.
        assertEquals(0L, answer.getInfluencedCount());
        assertNotNull(answer.getMessage());
    }

    @Test
    void restJobsReadWhatWasWritten() {
        // Three persons under app "reads": ann in oslo aged 30, bob in oslo aged 40, cid in rome
        // aged 50.
        ResponseMessage created = write(MessageOperationEnum.CREATE, person("reads", "name", "ann", "city", "oslo", "age", 30),
                person("reads", "name", "bob", "city", "oslo", "age", 40), person("reads", "name", "cid", "city", "rome", "age", 50));
        assertEquals(3L, created.getInfluencedCount());

        // The business names come back as a bare JSON array, not wrapped in a data field.
        assertEquals(Collections.singletonList("person"), JSON.parseArray(rest.getForObject("/datahub/reads/biznames", String.class)));

        // age >= 30 and a city matching /^o/ give ann and bob; sorted by age descending with one
        // row per page, the page holds bob with a total of 2, a next page and a next id.
        JSONObject page = post("/datahub/reads/person/search",
                "{\"el\":\"age >= 30 and city =~ /^o/\",\"sort\":{\"age\":\"DESC\"},\"page\":1,\"pageSize\":1,\"hasCount\":true}", 200)
                .getJSONObject("data");
        assertEquals(2L, page.getLongValue("totalCount"));
        assertTrue(page.getBooleanValue("hasNextPage"));
        assertNotNull(page.getString("nextId"));
        JSONArray rows = page.getJSONArray("data");
        assertEquals(1, rows.size());
        assertEquals("bob", property(rows.getJSONObject(0), "name"));

        // [30..40] includes both bounds, so !in leaves only cid at 50.
        JSONArray outside = post("/datahub/reads/person/search", "{\"el\":\"age !in [30..40]\"}", 200)
                .getJSONObject("data").getJSONArray("data");
        assertEquals(1, outside.size());
        assertEquals("cid", property(outside.getJSONObject(0), "name"));
        // ( ..40] is open below and includes 40, so it matches ann and bob.
        assertEquals(2, post("/datahub/reads/person/search", "{\"el\":\"age in ( ..40]\"}", 200)
                .getJSONObject("data").getJSONArray("data").size());

        JSONObject last = post("/datahub/reads/person/search", "{\"el\":\"city == \\\"rome\\\"\"}", 200).getJSONObject("data");
        // With one match and no more pages, hasNextPage is absent from the JSON rather than false.
        assertNull(last.get("hasNextPage"));
        String id = last.getJSONArray("data").getJSONObject(0).getString("id");
        JSONObject one = JSON.parseObject(rest.getForObject("/datahub/reads/person/" + id, String.class)).getJSONObject("data");
        assertEquals("cid", property(one, "name"));
        assertEquals("ann", one.getString("creator"));
        assertNotNull(one.getLong("createTime"));

        // One group node keyed by city; total sums age and n counts rows, so oslo gives 30 + 40 =
        // 70 with n 2, and rome gives 50 with n 1.
        JSONArray groups = post("/datahub/reads/person/aggregate", "{\"queryNode\":{\"el\":\"age > 0\"},"
                + "\"groupNodes\":[{\"groupByKeys\":[\"city\"],\"items\":{\"total\":{\"function\":\"$sum\",\"arg\":\"age\"},"
                + "\"n\":{\"function\":\"$count\"}}}]}", 200).getJSONArray("data");
        assertEquals(2, groups.size());
        for (Object item : groups) {
            JSONObject group = (JSONObject) item;
            boolean oslo = "oslo".equals(group.getString("group"));
            assertEquals(oslo ? 70 : 50, group.getJSONObject("value").getIntValue("total"));
            assertEquals(oslo ? 2 : 1, group.getJSONObject("value").getIntValue("n"));
        }
    }

    @Test
    void anExpressionThatDoesNotParseAnswersServerError() {
        // An expression that fails to parse is answered with HTTP 500 and a body whose code field
        // is the string "500".
        JSONObject answer = post("/datahub/reads/person/search", "{\"el\":\"age >\"}", 500);
        assertEquals("500", answer.getString("code"));
    }
}
