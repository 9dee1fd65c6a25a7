package com.ixdeto.datahub.common.enums;

/**
 * AND and OR nodes carry their operands in children, NOT carries its one operand in children, and
 * all others use key and value.
 */
public enum CriteriaOperatorEnum {

    AND,
    OR,
    NOT,
    EQ,
    NE,
    LT,
    GT,
    LE,
    GE,
    IN,
    NOT_IN,
    REGEX_MATCH,
    NOT_REGEX_MATCH
}
