/*
 * Unchecked exception carrying a ResultCodeEnum, with that code's message as its own message.
 */
package com.ixdeto.datahub.core.exception;

import com.ixdeto.datahub.common.enums.ResultCodeEnum;

/**
 * A business failure, answered with its result code.
 */
public class BusinessException extends RuntimeException {

    private final ResultCodeEnum error;

    public BusinessException(ResultCodeEnum error) {
        // A null code gives a null message instead of throwing while the exception is built.
        super(error == null ? null : error.message);
        this.error = error;
    }

    public ResultCodeEnum getError() {
        return error;
    }
}
