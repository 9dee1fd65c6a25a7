package com.ixdeto.datahub.common.enums;

/**
 * The code and message of an API result.
 */
public enum ResultCodeEnum {

    OK("200", "OK"),
    INTERNAL_SERVER_ERROR("500", "Internal server error"),
    BIZ_UNKNOWN("1000", "Unknown business error"),
    ;

    public final String code;

    public final String message;

    ResultCodeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
