/*
 * Builds a CriteriaNode tree from a Criteria and its chain. With a null or empty chain the result
 * is a leaf copying the criterion's name, op, type and value; otherwise it is a group node whose
 * children come from every chain element except root, where OR elements recurse into their own
 * chains and the rest become leaves.
 */
package com.ixdeto.datahub.utils;

import com.ixdeto.datahub.dto.Criteria;
import com.ixdeto.datahub.dto.CriteriaNode;
import com.ixdeto.datahub.enums.CriteriaOperator;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CriteriaUtils {

	public static CriteriaNode toNode(Criteria root, List<Criteria> criteriaChain){
		Criteria first = root;
		if (first == null) {
			first = criteriaChain.get(0);
		}
		CriteriaNode rootNode = new CriteriaNode();
		if(CollectionUtils.isEmpty(criteriaChain)){
			setupNode(rootNode, first);
 			return rootNode;
		}
		CriteriaOperator op = first.getOp();
		// A one-element chain leaves op and type unset; with more, any op other than OR, null
		// included, becomes AND.
		if (criteriaChain.size() > 1) {
 			if (op != CriteriaOperator.OR) {
				rootNode.setOp(CriteriaOperator.AND);
			} else {
				rootNode.setOp(CriteriaOperator.OR);
			}
			rootNode.setType(first.getType());
		}
		List<CriteriaNode> nodes = new LinkedList<CriteriaNode>();
		for (Criteria child : criteriaChain) {
			if (child == root) continue;
			CriteriaNode childNode = null;
			if (child.getOp() == CriteriaOperator.OR) {
				childNode = toNode(child, child.getCriteriaChain());
			} else {
				childNode = toNode(child, null);
			}
			nodes.add(childNode);
		}
		rootNode.setChildren(nodes);
		return rootNode;
	}

	private static CriteriaNode setupNode(CriteriaNode node, Criteria criteria) {
		node.setName(criteria.getName());
		node.setOp(criteria.getOp());
		node.setType(criteria.getType());
		node.setValue(criteria.getValue());
		return node;
	}
}
