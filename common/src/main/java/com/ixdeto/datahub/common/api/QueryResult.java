package com.ixdeto.datahub.common.api;

import java.util.List;

/**
 * One page of a search.
 */
public class QueryResult<T> {

    private Long page;

    private Long pageSize;

    private Long totalCount;

    private String nextId;

    private Boolean hasNextPage;

    private List<T> data;

    public QueryResult() {
    }

    public QueryResult(Long page, Long pageSize) {
        this.page = page;
        this.pageSize = pageSize;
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

    public Long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public Boolean getHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(Boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
