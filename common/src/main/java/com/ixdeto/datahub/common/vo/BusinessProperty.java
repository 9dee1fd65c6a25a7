package com.ixdeto.datahub.common.vo;

import com.ixdeto.datahub.common.enums.DataTypeEnum;

/**
 * One business field of a record: its data type, name and value.
 */
public class BusinessProperty implements Cloneable {

    private DataTypeEnum dataType;

    private String name;

    private Object value;

    public BusinessProperty() {
    }

    public BusinessProperty(DataTypeEnum dataType, String name, Object value) {
        this.dataType = dataType;
        this.name = name;
        this.value = value;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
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

    @Override
    public BusinessProperty clone() {
        try {
            return (BusinessProperty) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
