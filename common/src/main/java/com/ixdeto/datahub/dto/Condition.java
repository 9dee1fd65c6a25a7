/*
 * Holds one filter condition: a field name, an operator, a value, a condition type that defaults
 * to BUSINESS, and a data type. The constructors that take a value derive dataType from the
 * value's runtime class. The no-argument constructor keeps the STRING and EQUAL defaults. dataType
 * has no setter, so setValue never changes it.
 */
package com.ixdeto.datahub.dto;

import com.ixdeto.datahub.enums.ConditionTypeEnum;
import com.ixdeto.datahub.enums.DataTypeEnum;
import com.ixdeto.datahub.enums.OperatorEnum;

public class Condition {
    private ConditionTypeEnum type = ConditionTypeEnum.BUSINESS;
    private DataTypeEnum dataType = DataTypeEnum.STRING;
    private OperatorEnum operator = OperatorEnum.EQUAL;
    private String name;
    private Object value;

    public Condition() {
    }

    public Condition(OperatorEnum operator, String name, Object value) {
        this(ConditionTypeEnum.BUSINESS, operator, name, value);
    }

    public Condition(ConditionTypeEnum type, OperatorEnum operator, String name, Object value) {
        this.type = type;
        // getEnumByType maps the value's class, for example Integer to INT or ArrayList to LIST. A
        // null value throws NullPointerException here, because getClass is called on it.
        this.dataType = DataTypeEnum.getEnumByType(value.getClass());
        this.operator = operator;
        this.name = name;
        this.value = value;
    }

    public ConditionTypeEnum getType() {
        return type;
    }

    public void setType(ConditionTypeEnum type) {
        this.type = type;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public OperatorEnum getOperator() {
        return operator;
    }

    public void setOperator(OperatorEnum operator) {
        this.operator = operator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
