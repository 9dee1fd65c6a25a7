/*
 * Static factories that wrap a result code, and optionally a payload, into a Result.
 */
package com.ixdeto.datahub.gateway.common;

import com.ixdeto.datahub.common.api.Result;
import com.ixdeto.datahub.common.enums.ResultCodeEnum;

/**
 * 返回结果生成帮助类
 */
public class ResultSupport {
	
	public static Result ok(){
		return ok(null);
	}
	
	public static Result ok(Object data){
		return new Result(ResultCodeEnum.OK, data);
	}
	
	public static Result internal_server_error(){
		return new Result(ResultCodeEnum.INTERNAL_SERVER_ERROR);
	}
	
	public static Result biz_error(ResultCodeEnum error){
		// A null code falls back to BIZ_UNKNOWN, so the Result always carries some code.
		if(error == null){
			error = ResultCodeEnum.BIZ_UNKNOWN;
		}
		return new Result(error);
	}
	
}
