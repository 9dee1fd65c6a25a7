package com.ixdeto.datahub.common.api;

import com.ixdeto.datahub.common.enums.ResultCodeEnum;

/**
 * The body of every API answer: a result code, its message and the data.
 */
public class Result<T> {

    private String code;

    private String message;

    private T data;

    public Result() {
    }

    public Result(ResultCodeEnum resultCode) {
        this(resultCode, null);
    }

    public Result(ResultCodeEnum resultCode, T data) {
        this.code = resultCode.code;
        this.message = resultCode.message;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
