/*
 * Unchecked exception that adds a [DATAHUB] syntax-error label to the given message.
 */
package com.ixdeto.datahub.client.exception;

public class DatahubGrammerException extends RuntimeException {
	public DatahubGrammerException(String message) {
		super("[DATAHUB] 语法错误：" + message);
	}
}
