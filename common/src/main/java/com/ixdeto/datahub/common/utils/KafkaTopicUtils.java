/*
 * Builds topic names as prefix, dash and protocol, and reads the protocol back from the second
 * dash-separated segment, defaulting to KRYO when there is none.
 */
package com.ixdeto.datahub.common.utils;

import com.ixdeto.datahub.common.enums.MessageProtocolEnum;

public class KafkaTopicUtils {

    public static final String TOPIC_PREFIX = "datahub";
    public static final String TOPIC_DELIMITER = "-";

    public static MessageProtocolEnum getProtocol(String topic) {
        MessageProtocolEnum protocol = MessageProtocolEnum.KRYO;
        String[] split = topic.split(TOPIC_DELIMITER);
        if(split.length > 1) {
            // Later segments are ignored, and an unknown name makes valueOf throw.
            protocol = MessageProtocolEnum.valueOf(split[1].toUpperCase());
        }
        return protocol;
    }

    public static String createTopic(String protocol) {
        return TOPIC_PREFIX + TOPIC_DELIMITER + protocol;
    }

}
