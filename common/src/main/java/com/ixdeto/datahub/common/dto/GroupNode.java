package com.ixdeto.datahub.common.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One grouping: the keys to group by and the output columns, keyed by alias.
 */
public class GroupNode implements Serializable {

    private List<String> groupByKeys;

    private Map<String, GroupItemNode> items;

    public List<String> getGroupByKeys() {
        return groupByKeys;
    }

    public void setGroupByKeys(List<String> groupByKeys) {
        this.groupByKeys = groupByKeys;
    }

    public Map<String, GroupItemNode> getItems() {
        return items;
    }

    public void setItems(Map<String, GroupItemNode> items) {
        this.items = items;
    }
}
