/*
 * Holds one constant, KAFKA_TOPIC, set to the string datahub.
 */
package com.ixdeto.datahub.common.constants;

public final class DatahubConstant {

    public static final String KAFKA_TOPIC = "datahub";
}
