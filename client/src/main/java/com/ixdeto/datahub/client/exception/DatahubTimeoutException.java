/*
 * Unchecked exception with a fixed message for a response that was not received in time.
 */
package com.ixdeto.datahub.client.exception;

public class DatahubTimeoutException extends RuntimeException {
	public DatahubTimeoutException() {
		super("[DATAHUB] 等待响应消息超时");
	}
}
