/*
 * Single-method callback that receives a ResponseMessage through onResponse.
 */
package com.ixdeto.datahub.client.utils;

import com.ixdeto.datahub.common.vo.ResponseMessage;

public interface DatahubCallback {
	public void onResponse(ResponseMessage response);
}
