/*
 * Boots the gateway and scans all of com.ixdeto.datahub, so components in the core, dao and
 * gateway packages are found.
 */
package com.ixdeto.datahub.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.ixdeto.datahub")
public class DatahubGatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(DatahubGatewayApplication.class, args);
    }
}
