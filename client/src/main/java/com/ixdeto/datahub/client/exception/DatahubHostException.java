/*
 * Wraps a failure to read the local host's details and keeps the cause.
 */
package com.ixdeto.datahub.client.exception;

public class DatahubHostException  extends RuntimeException{
	
	public DatahubHostException(Throwable t) {
		super("[DATAHUB] 获取本机Host信息时出错！ 由于："+t.getMessage(), t);
	}

}
