/*
 * Starts one in-memory MongoDB server per JVM on first use, registers its URI as a Spring test
 * property, and builds BusinessRecord values of business "person" from name/value pairs.
 */
package com.ixdeto.datahub.gateway;

import com.ixdeto.datahub.common.enums.DataTypeEnum;
import com.ixdeto.datahub.common.vo.BusinessProperty;
import com.ixdeto.datahub.common.vo.BusinessRecord;
import com.ixdeto.datahub.common.vo.BusinessStruct;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * The in-process MongoDB stand-in that gateway tests point the gateway at, and records to write.
 */
public final class GatewayTestSupport {

    /**
     * Shared by every caller in the JVM and never stopped here, so later calls reuse the same port
     * and stored data.
     */
    private static MongoServer mongoServer;

    private GatewayTestSupport() {
    }

    /**
     * Synchronized so that two concurrent first calls cannot each create and bind a server.
     */
    public static synchronized void mongoProperties(DynamicPropertyRegistry registry) {
        if (mongoServer == null) {
            mongoServer = new MongoServer(new MemoryBackend());
            // Port 0 lets the OS choose a free port, which is read back from the bound address
            // below.
            mongoServer.bind("127.0.0.1", 0);
        }
        InetSocketAddress address = mongoServer.getLocalAddress();
        // Spring calls the supplier later, but it captures the address fixed above, so the port
        // stays stable.
        registry.add("spring.data.mongodb.uri",
                () -> "mongodb://127.0.0.1:" + address.getPort() + "/datahub");
    }

    /** A record of business "person"; values come in name, value pairs. */
    public static BusinessRecord person(String appId, Object... nameValues) {
        BusinessRecord record = new BusinessRecord();
        record.setAppId(appId);
        record.setCreator("ann");
        List<BusinessProperty> properties = new ArrayList<>();
        // Steps by two; an odd count throws ArrayIndexOutOfBoundsException, a null value throws
        // NullPointerException at getClass, and a non-String name throws ClassCastException.
        for (int i = 0; i < nameValues.length; i += 2) {
            Object value = nameValues[i + 1];
            // The data type comes from the value's runtime class, so age 30 gets whatever
            // DataTypeEnum returns for Integer.
            properties.add(new BusinessProperty(DataTypeEnum.getEnumByType(value.getClass()), (String) nameValues[i], value));
        }
        BusinessStruct struct = new BusinessStruct("person");
        struct.setProperties(properties);
        record.setBusiness(struct);
        return record;
    }
}
