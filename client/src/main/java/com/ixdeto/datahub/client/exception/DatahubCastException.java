/*
 * Unchecked exception that adds a fixed [DATAHUB] conversion-error label to the given message.
 */
package com.ixdeto.datahub.client.exception;

public class DatahubCastException extends RuntimeException {
	public DatahubCastException(String message) {
		super("[DATAHUB] 转换错误：" + message);
	}
}
