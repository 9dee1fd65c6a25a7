package com.ixdeto.datahub.common.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * One group of an aggregation: the group key and the value of each aggregate alias.
 */
public class AggregationResult {

    private Object group;

    private Map<String, Object> value = new HashMap<>();

    public Object getGroup() {
        return group;
    }

    public void setGroup(Object group) {
        this.group = group;
    }

    public Map<String, Object> getValue() {
        return value;
    }

    public void setValue(Map<String, Object> value) {
        this.value = value;
    }
}
