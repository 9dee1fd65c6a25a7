package com.ixdeto.datahub.client.criteria;

/**
 * One output column of a group: a function ($count $sum $avg $max $min $first $last), its argument
 * and the alias of the result.
 */
public class GroupItem {

    private final String alias;

    private final String function;

    private final Object arg;

    public GroupItem(String alias, String function, Object arg) {
        this.alias = alias;
        this.function = function;
        this.arg = arg;
    }

    public String getAlias() {
        return alias;
    }

    public String getFunction() {
        return function;
    }

    public Object getArg() {
        return arg;
    }
}
