/*
 * Built from an API Result: the code and message go into the text as "[code] message". The code is
 * also kept so callers can branch on it through getCode.
 */
package com.ixdeto.datahub.client.exception;

import com.ixdeto.datahub.common.api.Result;

import java.text.MessageFormat;

public class DatahubQueryResultException extends RuntimeException {
	private final String code;

	public DatahubQueryResultException(Result result) {
		super(MessageFormat.format("[DATAHUB] 根据条件查询记录api出错: [{0}] {1}", result.getCode(), result.getMessage()));
		this.code = result.getCode();
	}

	public String getCode() {
		return this.code;
	}

}
