/*
 * Turns exceptions thrown by any controller into a Result body. A business exception is answered
 * with HTTP 200 and its own error code. Every other exception is answered with HTTP 500 and the
 * internal-server-error code. Both kinds are logged with their stack trace.
 */
package com.ixdeto.datahub.gateway.common;

import com.ixdeto.datahub.common.api.Result;
import com.ixdeto.datahub.core.exception.BusinessException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局的的异常拦截器（拦截所有的控制器） 
*/
@RestControllerAdvice
public class GlobalExceptionHandler{
	
	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * The status stays 200, so callers see this failure only through the code inside the Result.
	 */
	@ResponseStatus(HttpStatus.OK)
	@ExceptionHandler(value = BusinessException.class)
	public Result handleBizError(BusinessException ex) {
	    log.error("业务异常：", ex);
	    return ResultSupport.biz_error(ex.getError());
	}
	
	/**
	 * Spring picks the closest matching handler, so this one receives only exceptions that the
	 * BusinessException handler does not take.
	 */
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	@ExceptionHandler(value = Exception.class)
	public Result handleServerError(Exception ex) {
		log.error("系统异常：", ex);
		return ResultSupport.internal_server_error();
	}
	
}
