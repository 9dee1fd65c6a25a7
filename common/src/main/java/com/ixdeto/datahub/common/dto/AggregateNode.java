/*
 * Serializable holder that pairs one QueryNode with a list of GroupNode entries; both are plain
 * get/set properties with no checks, so either may be null.
 */
package com.ixdeto.datahub.common.dto;

import java.io.Serializable;
import java.util.List;

public class AggregateNode implements Serializable {

    private QueryNode queryNode;
    private List<GroupNode> groupNodes;

    public QueryNode getQueryNode() {
        return queryNode;
    }

    public void setQueryNode(QueryNode queryNode) {
        this.queryNode = queryNode;
    }

    public List<GroupNode> getGroupNodes() {
        return groupNodes;
    }

    public void setGroupNodes(List<GroupNode> groupNodes) {
        this.groupNodes = groupNodes;
    }
}
