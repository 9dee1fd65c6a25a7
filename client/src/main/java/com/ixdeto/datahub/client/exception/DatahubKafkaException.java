/*
 * Wraps a Kafka failure. The cause must be non-null, because its message is appended to the text.
 */
package com.ixdeto.datahub.client.exception;

public class DatahubKafkaException extends RuntimeException {
	public DatahubKafkaException(String message, Throwable t) {
		super("[DATAHUB] Kafka异常：" + message + "。由于：" + t.getMessage(), t);
	}
}
