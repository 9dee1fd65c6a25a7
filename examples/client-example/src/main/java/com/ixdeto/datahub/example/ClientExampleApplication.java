/*
 * Example Spring Boot command-line app. It writes one Person through the injected DatahubClient,
 * blocks until the gateway answers, queries by the unique name it wrote, prints what comes back
 * and then exits.
 */
package com.ixdeto.datahub.example;

import com.ixdeto.datahub.client.DatahubClient;
import com.ixdeto.datahub.client.criteria.Query;
import com.ixdeto.datahub.common.api.QueryResult;
import com.ixdeto.datahub.common.vo.ResponseMessage;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Writes one person through the data hub, waits for the gateway's answer, finds it again and
 * prints it.
 */
@SpringBootApplication
public class ClientExampleApplication implements CommandLineRunner {

    private final DatahubClient client;

    public ClientExampleApplication(DatahubClient client) {
        this.client = client;
    }

    public static void main(String[] args) {
        // SpringApplication.exit closes the context and returns an exit code, which System.exit
        // passes on, so the app ends after run instead of staying up for its Kafka listeners.
        System.exit(SpringApplication.exit(SpringApplication.run(ClientExampleApplication.class, args)));
    }

    @Override
    public void run(String... args) {
        Person person = new Person();
        person.setCreator("example");
        // The millisecond suffix makes the name differ from run to run, so the later query finds
        // this run's person and not earlier ones.
        person.setName("ann-" + System.currentTimeMillis());
        person.setAge(30);
        // Blocks until the gateway's response for this write arrives, so the find below sees the
        // stored person.
        ResponseMessage response = client.createAndWait(person);
        System.out.println("written: success=" + response.getSuccess() + ", count=" + response.getInfluencedCount());

        // {0} in the expression is filled with the following argument, here the generated name.
        QueryResult<Person> found = client.find(new Query(Person.class, "name == {0}", person.getName()));
        for (Person each : found.getData()) {
            System.out.println("found: " + each);
        }
    }
}
