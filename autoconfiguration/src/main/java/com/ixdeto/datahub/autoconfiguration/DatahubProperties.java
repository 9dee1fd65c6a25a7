/*
 * Holds Datahub connection settings that Spring Boot binds from keys under Constant.DATAHUB_PREFIX
 * through the setters; address starts with a built-in value while appId and serialization stay
 * null unless configured.
 */
package com.ixdeto.datahub.autoconfiguration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = Constant.DATAHUB_PREFIX)
public class DatahubProperties {

    /**
     * Default kept when beast.datahub.address is absent from configuration.
     */
    private String address = "127.0.0.1:8080";

    private String appId;

    /**
     * The message protocol, a MessageProtocolEnum name; kryo when unset.
     */
    private String serialization;

    public String getAddress() {
        return address;
    }

    /**
     * Binding calls this only when the key is present, so otherwise the initializer value
     * survives.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Returns null when unset, since this field has no initializer.
     */
    public String getSerialization() {
        return serialization;
    }

    public void setSerialization(String serialization) {
        this.serialization = serialization;
    }
}
