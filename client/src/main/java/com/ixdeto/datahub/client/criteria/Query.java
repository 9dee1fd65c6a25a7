package com.ixdeto.datahub.client.criteria;

import com.ixdeto.datahub.client.utils.CriteriaUtils;
import com.ixdeto.datahub.client.utils.TypeCaster;
import com.ixdeto.datahub.common.bgel.ELUtils;
import com.ixdeto.datahub.common.dto.CriteriaNode;
import com.ixdeto.datahub.common.enums.SortEnum;

import java.util.Map;

/**
 * A query of an entity class: its condition, checked and cast against the entity's fields (an
 * annotated common field becomes its $ name), and the paging, sort and count options.
 */
public class Query {

    private final Class entityClass;

    private final String el;

    private Long startRow;

    private Long page;

    private Long pageSize;

    private Boolean reversed;

    private Map<String, SortEnum> sort;

    private Boolean hasCount;

    /**
     * The condition as expression text, with {0}-style placeholders for the arguments.
     */
    public Query(Class entityClass, String el, Object... args) {
        this(entityClass, ELUtils.parseEL(CriteriaUtils.adjustElWithArgs(el, args)));
    }

    public Query(Class entityClass, Criteria criteria) {
        this(entityClass, criteria == null ? null : CriteriaUtils.toCriteriaNode(criteria.getHead()));
    }

    private Query(Class entityClass, CriteriaNode criteriaNode) {
        this.entityClass = entityClass;
        if (criteriaNode != null) {
            TypeCaster.cast(criteriaNode, entityClass);
        }
        this.el = CriteriaUtils.toELString(criteriaNode);
    }

    public Class getEntityClass() {
        return entityClass;
    }

    public String getEl() {
        return el;
    }

    public Long getStartRow() {
        return startRow;
    }

    public void setStartRow(Long startRow) {
        this.startRow = startRow;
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

    public Boolean isReversed() {
        return reversed;
    }

    public void setReversed(Boolean reversed) {
        this.reversed = reversed;
    }

    public Map<String, SortEnum> getSort() {
        return sort;
    }

    public void setSort(Map<String, SortEnum> sort) {
        this.sort = sort;
    }

    public Boolean hasCount() {
        return hasCount;
    }

    public void setHasCount(Boolean hasCount) {
        this.hasCount = hasCount;
    }
}
