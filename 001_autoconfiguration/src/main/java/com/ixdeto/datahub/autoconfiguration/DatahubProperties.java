package com.ixdeto.datahub.autoconfiguration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = Constant.DATAHUB_PREFIX)
public class DatahubProperties {

    /**
     * Default kept when beast.datahub.address is absent from configuration.
     */
    private String address = "127.0.0.1:8080";

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
