package com.ixdeto.datahub.common.dto;

import com.ixdeto.datahub.common.enums.CriteriaOperatorEnum;

import java.io.Serializable;
import java.util.List;

/**
 * One node of a parsed query: a comparison (key, op, value) or a logical node over children.
 */
public class CriteriaNode implements Serializable {

    private String key;

    private CriteriaOperatorEnum op;

    private Object value;

    private List<CriteriaNode> children;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CriteriaOperatorEnum getOp() {
        return op;
    }

    public void setOp(CriteriaOperatorEnum op) {
        this.op = op;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List<CriteriaNode> getChildren() {
        return children;
    }

    public void setChildren(List<CriteriaNode> children) {
        this.children = children;
    }
}
