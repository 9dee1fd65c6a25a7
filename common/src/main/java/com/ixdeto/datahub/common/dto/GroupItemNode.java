/*
 * Serializable bean with three unchecked properties: a function name string, an argument of any
 * type, and an alias string. Nothing here validates them, so each may be null.
 */
package com.ixdeto.datahub.common.dto;

import java.io.Serializable;

public class GroupItemNode implements Serializable {

    private String function;
    private Object arg;
    private String alias;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public Object getArg() {
        return arg;
    }

    public void setArg(Object arg) {
        this.arg = arg;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
