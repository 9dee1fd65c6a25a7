/*
 * Unchecked exception for a failed condition query. One constructor serialises the Query into the
 * message as JSON with fastjson, and a null query prints as the text null.
 */
package com.ixdeto.datahub.client.exception;

import com.alibaba.fastjson.JSONObject;
import com.ixdeto.datahub.client.criteria.Query;

public class DatahubQueryException extends RuntimeException {

	public DatahubQueryException(Throwable cause) {
		super("[DATAHUB] 根据条件查询记录出错", cause);
	}

	public DatahubQueryException(Query query, Throwable cause) {
		super("[DATAHUB] [查询条件: " + queryString(query) + "] 根据条件查询记录出错", cause);
	}

	/**
	 * Without the null check, toJSONString would be handed null; this way the message still reads
	 * "null".
	 */
	private static String queryString(Query query) {
		if(query == null)
			return "null";
		return JSONObject.toJSONString(query);
	}

}
