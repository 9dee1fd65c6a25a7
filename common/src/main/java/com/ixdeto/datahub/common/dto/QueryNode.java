/*
 * Serializable bean holding one query's inputs: an expression string, a starting row key, a page
 * number and size, two flags, and a sort map from String to SortEnum. There is no validation or
 * defaulting, and every field is a boxed type, so unset values read back as null rather than 0 or
 * false.
 */
package com.ixdeto.datahub.common.dto;

import com.ixdeto.datahub.common.enums.SortEnum;

import java.io.Serializable;
import java.util.Map;

public class QueryNode implements Serializable {

    private String el;
    private Long startRowKey;
    private Long page;
    private Long pageSize;
    private Boolean reversed;
    private Boolean hasCount;
    /**
     * The order of sort entries is whatever the caller's Map gives; a HashMap keeps no defined
     * order.
     */
    private Map<String, SortEnum> sort;

    public String getEl() {
        return el;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public Long getStartRowKey() {
        return startRowKey;
    }

    public void setStartRowKey(Long startRowKey) {
        this.startRowKey = startRowKey;
    }

    public Long getPage() {
        return page;
    }

    public void setPage(Long page) {
        this.page = page;
    }

    public Long getPageSize() {
        return pageSize;
    }

    public void setPageSize(Long pageSize) {
        this.pageSize = pageSize;
    }

    public Boolean getReversed() {
        return reversed;
    }

    public void setReversed(Boolean reversed) {
        this.reversed = reversed;
    }

    public Boolean getHasCount() {
        return hasCount;
    }

    public void setHasCount(Boolean hasCount) {
        this.hasCount = hasCount;
    }

    public Map<String, SortEnum> getSort() {
        return sort;
    }

    public void setSort(Map<String, SortEnum> sort) {
        this.sort = sort;
    }
}
