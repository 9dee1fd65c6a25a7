/*
 * End-to-end test: runs the gateway on a random port with embedded Kafka and a test MongoDB, then
 * starts a separate non-web client context pointed at it. One scenario follows: batch create, a
 * sorted paged query, a raw record query, get by id, an unawaited and an awaited update,
 * aggregation by city, the business name list and a not query. The gateway's own context excludes
 * the client auto-configuration, so only the second context builds a DatahubClient.
 */
package com.ixdeto.datahub.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdeto.datahub.client.DatahubClient;
import com.ixdeto.datahub.client.criteria.Group;
import com.ixdeto.datahub.client.criteria.Query;
import com.ixdeto.datahub.client.kafka.ResponseMessageListener;
import com.ixdeto.datahub.common.api.AggregateResult;
import com.ixdeto.datahub.common.api.QueryResult;
import com.ixdeto.datahub.common.enums.SortEnum;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.ResponseMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.kafka.clients.admin.AdminClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The client, built by its auto-configuration, against the gateway on a random port.
 */
@SpringBootTest(classes = DatahubGatewayApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.kafka.bootstrap-servers=${spring.embedded.kafka.brokers}",
                "spring.autoconfigure.exclude=com.ixdeto.datahub.autoconfiguration.DataHubClientAutoconfiguration"})
@EmbeddedKafka(topics = "datahub", partitions = 1)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ClientEndToEndTest {

    // An empty configuration whose auto-configuration builds the client beans in the second
    // context.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class ClientApplication {
    }

    // Adds the MongoDB connection properties from GatewayTestSupport before the gateway context
    // starts.
    @DynamicPropertySource
    static void mongo(DynamicPropertyRegistry registry) {
        GatewayTestSupport.mongoProperties(registry);
    }

    @Autowired
    private EmbeddedKafkaBroker broker;

    // The gateway's random port, handed to the client as beast.datahub.address.
    @LocalServerPort
    private int port;

    private ConfigurableApplicationContext clientContext;

    private DatahubClient client;

    // The handler may be called off the test thread, so a copy-on-write list lets the test read it
    // while entries are appended.
    private final List<ResponseMessage> handled = new CopyOnWriteArrayList<>();

    @BeforeAll
    void startClient() throws Exception {
        // Command-line arguments outrank the gateway's application.properties on the classpath.
        clientContext = new SpringApplicationBuilder(ClientApplication.class).web(WebApplicationType.NONE).run(
                "--spring.kafka.bootstrap-servers=" + broker.getBrokersAsString(),
                "--spring.kafka.producer.value-serializer=com.ixdeto.datahub.common.kafka.MessageSerializer",
                "--spring.kafka.consumer.value-deserializer=com.ixdeto.datahub.common.kafka.ResponseDeserializer",
                "--beast.datahub.app-id=club",
                "--beast.datahub.address=localhost:" + port);
        // The client is built only now, after the command-line properties have pointed it at the
        // embedded broker and this gateway.
        client = clientContext.getBean(DatahubClient.class);
        // The assertion after the batch create finds a successful response in this list, so the
        // handler also receives answers that are not failures.
        client.addErrorHandler(handled::add);
        // The response topic name is passed on and used as the consumer group id; the wait must
        // finish before the first write, or its answer could be missed.
        awaitResponseConsumer(clientContext.getBean(ResponseMessageListener.class).getResponseTopicName());
    }

    /** The response consumer starts at the latest offset, so a write must wait until it holds its partition. */
    private void awaitResponseConsumer(String group) throws Exception {
        try (AdminClient admin = AdminClient.create(Collections.singletonMap("bootstrap.servers", broker.getBrokersAsString()))) {
            // The wait gives up after 30 seconds without failing, and the test then goes ahead.
            long end = System.currentTimeMillis() + 30000;
            // allMatch is true when the group has no members as well, so the loop keeps waiting
            // until some member holds a partition.
            while (admin.describeConsumerGroups(Collections.singleton(group)).all().get().get(group).members().stream()
                    .allMatch(member -> member.assignment().topicPartitions().isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    void stopClient() {
        // Only the client context is closed here; the gateway context belongs to the Spring test
        // framework.
        clientContext.close();
    }

    @Test
    void clientWritesReadsUpdatesAndAggregatesThroughTheGateway() {
        // Three members, with ann and bob in oslo and cid in rome.
        ResponseMessage created = client.batchCreateAndWait(Arrays.asList(new Member("ann", "oslo", 25),
                new Member("bob", "oslo", 35), new Member("cid", "rome", 45)));
        assertTrue(created.getSuccess());
        assertEquals(3L, created.getInfluencedCount());
        assertTrue(handled.stream().anyMatch(r -> created.getTransactionId().equals(r.getTransactionId())));

        // Ages of at least 20 in oslo match ann 25 and bob 35; sorted by age descending with one
        // row per page, the page holds bob, the total is 2, and a next page exists.
        Query query = new Query(Member.class, "age >= {0} and city == {1}", 20, "oslo");
        query.setSort(Collections.singletonMap("age", SortEnum.DESC));
        query.setPageSize(1L);
        query.setHasCount(true);
        QueryResult<Member> page = client.find(query);
        assertEquals(2L, page.getTotalCount());
        assertTrue(page.getHasNextPage());
        Member bob = page.getData().get(0);
        assertEquals("bob", bob.getName());
        assertEquals(35, bob.getAge());
        assertEquals("ann", bob.getCreator());
        assertNotNull(bob.getId());
        assertNotNull(bob.getCreateTime());
        // The common fields are filled on read, including an id and both timestamps.
        assertNotNull(bob.getUpdateTime());

        // findAsRecords returns raw BusinessRecords under business name "member"; the app id
        // "club" comes from beast.datahub.app-id.
        QueryResult<BusinessRecord> records = client.findAsRecords(new Query(Member.class, "name == {0}", "cid"), "member");
        BusinessRecord cid = records.getData().get(0);
        assertEquals("club", cid.getAppId());
        assertEquals("cid", client.getByDbId(Member.class, cid.getId()).getName());

        bob.setReviser("dan");
        bob.setCity("rome");
        // This update is not awaited; the checks on bob below still hold because the datahub topic
        // has one partition, so the gateway applies this message before ann's awaited one.
        client.update(bob);
        // A quoted literal in the expression works as well as a {0} placeholder.
        Member ann = client.<Member>find(new Query(Member.class, "name == \"ann\"")).getData().get(0);
        ann.setReviser("dan");
        ann.setAge(26);
        ResponseMessage updated = client.batchUpdateAndWait(Collections.singletonList(ann));
        assertTrue(updated.getSuccess());
        assertEquals(1L, updated.getInfluencedCount());
        assertEquals(26, client.getByDbId(Member.class, ann.getId()).getAge());
        assertEquals("rome", client.getByDbId(Member.class, bob.getId()).getCity());
        assertEquals("dan", client.getByDbId(Member.class, bob.getId()).getReviser());

        // After the updates, rome holds cid 45 and bob 35, giving total 80 and n 2, and oslo holds
        // ann 26, giving total 26 and n 1.
        List<AggregateResult> byCity = client.aggregate(new Query(Member.class, "age > 0"),
                new Group("city").item("total", "$sum", "age").item("n", "$count", null));
        assertEquals(2, byCity.size());
        for (AggregateResult result : byCity) {
            boolean rome = "rome".equals(result.getGroup());
            assertEquals(rome ? 80 : 26, ((Number) result.getValue().get("total")).intValue());
            assertEquals(rome ? 2 : 1, ((Number) result.getValue().get("n")).intValue());
        }

        // Only "member" has records under app "club".
        assertEquals(Collections.singletonList("member"), client.getBusinessNameList());

        // Ages are now 26, 35 and 45, so not (age > 30) matches only ann.
        QueryResult<Member> notOld = client.find(new Query(Member.class, "not (age > {0})", 30));
        assertEquals(1, notOld.getData().size());
        assertEquals("ann", notOld.getData().get(0).getName());
    }
}
