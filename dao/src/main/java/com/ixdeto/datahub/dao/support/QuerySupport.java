/*
 * Mutable parameter object for a data query, holding an app id, a filter expression string with a
 * CriteriaNode, optional start row key or page and page size, reverse and count flags, and
 * per-field sort directions. Nothing is validated or derived except getDetailMessage, which
 * renders the set values as one line of text.
 */
package com.ixdeto.datahub.dao.support;

import com.ixdeto.datahub.common.dto.CriteriaNode;
import com.ixdeto.datahub.common.enums.SortEnum;

import java.util.Map;

public class QuerySupport {

	private String appId;

	// 设置过滤字段条件
	private String sourceEL;

	private CriteriaNode criteriaNode;

	private Long startRowKey;

	private Long page;

	private Long pageSize;

	private Boolean reversed;

	private Boolean hasCount;
	
	/**
	 * Field names map to a SortEnum direction; setSort stores the given map reference as is.
	 */
	private Map<String,SortEnum> sort;

	public QuerySupport() {
		super();
	}

	/**
	 * Sets only the filter fields; paging, count, reverse and sort stay null until their setters
	 * are called.
	 */
	public QuerySupport(String appId,String sourceEL,CriteriaNode criteriaNode) {
		super();
		this.appId = appId;
		this.sourceEL = sourceEL;
		this.criteriaNode = criteriaNode;
	}

	public String getAppId() {
		return appId;
	}

	public CriteriaNode getCriteriaNode() {
		return criteriaNode;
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

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSourceEL() {
		return sourceEL;
	}

	public void setSourceEL(String sourceEL) {
		this.sourceEL = sourceEL;
	}

	public void setCriteriaNode(CriteriaNode treeNode) {
		this.criteriaNode = treeNode;
	}

	/**
	 * Each optional field is appended only when non-null, but the expression always is: with only
	 * sourceEL "a>1" set the result is " [条件表达式: a>1]", and a null sourceEL prints as "null".
	 */
	public String getDetailMessage() {
		StringBuilder sb = new StringBuilder();
		if (startRowKey != null) {
			sb.append(" [Start RowKey: ").append(startRowKey).append("]");
		}
		if (page != null) {
			sb.append(" [Page: ").append(page).append("]");
		}
		if (pageSize != null) {
			sb.append(" [Page Size: ").append(pageSize).append("]");
		}
		if(hasCount != null){
			sb.append(" [Has Count: ").append(hasCount).append("]");
		}
		sb.append(" [条件表达式: ").append(sourceEL).append("]");
		return sb.toString();
	}

	public Map<String, SortEnum> getSort() {
		return sort;
	}

	public void setSort(Map<String, SortEnum> sort) {
		this.sort = sort;
	}

}
