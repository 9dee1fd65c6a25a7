/*
 * Builds message ids and this host's response topic name.
 */
package com.ixdeto.datahub.client.utils;

import com.ixdeto.datahub.common.dto.HostDTO;
import com.ixdeto.kit.id.UniqueIdGenerator;

public class MessageUtil {

	/**
	 * Computed when the class loads, so the host lookup runs then; with port "-1" the topic ends
	 * in "--1".
	 */
	public static final String RESPONSE_TOPIC = getResponseTopic();
	
	public static String getMessageId() {
		Long id = UniqueIdGenerator.generateId();
		return String.valueOf(id);
	}
	
	public static String getResponseTopic() {
		HostDTO host = HostUtil.getLocalHost();
		StringBuilder builder = new StringBuilder("datahub-resp")
			.append("-").append(host.getIp()).append("-").append(host.getPort());
		return builder.toString();
	}
}
