package com.ixdeto.datahub.client.criteria;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A grouping for aggregate: the keys to group by and the output columns, e.g.
 * new Group("city").item("total", "$sum", "age").item("n", "$count", null).
 */
public class Group {

    private final List<String> groupByKeys;

    private final Map<String, GroupItem> groupItems = new LinkedHashMap<>();

    public Group(String... groupByKeys) {
        this.groupByKeys = Arrays.asList(groupByKeys);
    }

    public Group item(String alias, String function, Object arg) {
        groupItems.put(alias, new GroupItem(alias, function, arg));
        return this;
    }

    public List<String> getGroupByKeys() {
        return groupByKeys;
    }

    public Map<String, GroupItem> getGroupItems() {
        return groupItems;
    }
}
