package com.ixdeto.datahub.enums;

/**
 * Condition starts as EQUAL until set otherwise.
 */
public enum OperatorEnum {
    //是否相等（等号）
    EQUAL,
    //大于
    GREATER,
    //小于
    LESS
}
