/*
 * Mutable holder that pairs a QuerySupport, carrying filter and paging settings, with the
 * GroupNode list to group by; it holds no logic beyond plain getters and setters.
 */
package com.ixdeto.datahub.dao.support;

import com.ixdeto.datahub.common.dto.GroupNode;

import java.util.List;

public class AggregationSupport {

	private QuerySupport querySupport;

	/**
	 * 需要进行分组的节点
	 * */
	private List<GroupNode> groupNodes;

	public QuerySupport getQuerySupport() {
		return querySupport;
	}

	public void setQuerySupport(QuerySupport querySupport) {
		this.querySupport = querySupport;
	}

	public List<GroupNode> getGroupNodes() {
		return groupNodes;
	}

	public void setGroupNodes(List<GroupNode> groupNodes) {
		this.groupNodes = groupNodes;
	}

}
