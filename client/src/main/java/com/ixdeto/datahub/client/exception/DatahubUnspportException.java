/*
 * Unchecked exception that only puts a [DATAHUB] prefix on the given message.
 */
package com.ixdeto.datahub.client.exception;

public class DatahubUnspportException extends RuntimeException {
	public DatahubUnspportException(String message) {
		super("[DATAHUB] " + message);
	}
}
