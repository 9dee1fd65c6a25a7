/*
 * Converts client query objects into transport node DTOs and renders criteria nodes as
 * expression-language text. Query and Group map field by field onto QueryNode and GroupNode, and
 * toAggregateNode bundles one query with one group node per group. toCriteriaNode turns criteria
 * chains into CriteriaNode trees, which toELString walks recursively, formatting each leaf value
 * through valueToEL. adjustElWithArgs reuses the same value formatting to fill MessageFormat
 * placeholders.
 */
package com.ixdeto.datahub.client.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.ixdeto.bgel.runtime.BgelRange;
import com.ixdeto.datahub.client.criteria.Criteria;
import com.ixdeto.datahub.client.criteria.Group;
import com.ixdeto.datahub.client.criteria.GroupItem;
import com.ixdeto.datahub.client.criteria.Query;
import com.ixdeto.datahub.common.dto.AggregateNode;
import com.ixdeto.datahub.common.dto.CriteriaNode;
import com.ixdeto.datahub.common.dto.GroupItemNode;
import com.ixdeto.datahub.common.dto.GroupNode;
import com.ixdeto.datahub.common.dto.QueryNode;
import com.ixdeto.datahub.common.enums.CriteriaOperatorEnum;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CriteriaUtils {
	
	public static QueryNode toQueryNode(Query query) {
		QueryNode node = new QueryNode();
		node.setEl(query.getEl());
		node.setStartRowKey(query.getStartRow());
		node.setPage(query.getPage());
		node.setPageSize(query.getPageSize());
		node.setReversed(query.isReversed());
		node.setSort(query.getSort());
		node.setHasCount(query.hasCount());
		
		return node;
	}
	
	public static GroupNode toGroupNode(Group group) {
		GroupNode groupNode = new GroupNode();
		groupNode.setGroupByKeys(Lists.newArrayList(group.getGroupByKeys()));
		
		Map<String, GroupItem> itemMap = group.getGroupItems();
		
		// LinkedHashMap keeps the group's item iteration order in the node.
		Map<String, GroupItemNode> itemNodeMap = new LinkedHashMap<>();
		for (Map.Entry<String, GroupItem> entry : itemMap.entrySet()) {
			String key = entry.getKey();
			GroupItem item = entry.getValue();
			
			GroupItemNode itemNode = new GroupItemNode();
			itemNode.setAlias(item.getAlias());
			itemNode.setArg(item.getArg());
			itemNode.setFunction(item.getFunction());
			
			itemNodeMap.put(key, itemNode);
		}
		
		groupNode.setItems(itemNodeMap);
		
		return groupNode;
	}
	
	
	public static AggregateNode toAggregateNode(Query query, Group[] groups) {
		AggregateNode aggregateNode = new AggregateNode();
		QueryNode queryNode = toQueryNode(query);
		
		List<GroupNode> groupList = new ArrayList<GroupNode>(groups.length);
		for (Group group : groups) {
			GroupNode groupNode = toGroupNode(group);
			groupList.add(groupNode);
		}
		
		aggregateNode.setQueryNode(queryNode);
		aggregateNode.setGroupNodes(groupList);
		
		return aggregateNode;
	}

	/**
	 * When this criterion heads a chain linked through getRight, it and every later link are
	 * wrapped under one AND node, e.g. head a>1 with right b<2 gives AND(a>1, b<2); a link that is
	 * not the head converts to its own node only.
	 */
	public static CriteriaNode toCriteriaNode(Criteria criteria) {
		CriteriaNode node = new CriteriaNode();
		setupNode(node, criteria);
		
		Criteria right = criteria.getRight();
		List<Criteria> chain = criteria.getCriteriaChain();
			
		// An OR criterion holds its alternatives in its criteria chain, so its own key and value
		// are cleared and each chain entry becomes a recursively converted child.
		if (criteria.getOp() == CriteriaOperatorEnum.OR) {
			node.setKey(null);
			node.setValue(null);
			
			List<CriteriaNode> nodeList = new LinkedList<>();
			for (Criteria orItem : chain) {
				CriteriaNode orNode = toCriteriaNode(orItem);
				nodeList.add(orNode);
			}
			
			node.setChildren(nodeList);
		}
		
		if (right == null) {
			return node; 
		}
		
		// Only the head builds the wrapper; without this identity check each later link would wrap
		// its own tail again, nesting duplicate AND nodes.
		if (criteria == criteria.getHead()) {
			CriteriaNode andNode = new CriteriaNode();
			andNode.setOp(CriteriaOperatorEnum.AND);
			
			List<CriteriaNode> nodeList = new LinkedList<>();
			nodeList.add(node);
			while (right != null) {
				CriteriaNode childNode = toCriteriaNode(right);
				nodeList.add(childNode);
				right = right.getRight();
			}
			
			andNode.setChildren(nodeList);
			return andNode;
		} else {
			return node;
		}
	}
	private static CriteriaNode setupNode(CriteriaNode node, Criteria criteria) {
		node.setKey(criteria.getKey());
		node.setOp(criteria.getOp());
		node.setValue(criteria.getValue());
		
		return node;
	}
	
	/**
	 * Example: key "age", op GT, value 18 renders as "age>18". AND and OR become a parenthesised
	 * list of their children, and NOT renders its one child in parentheses, with no key.
	 */
	public static String toELString(CriteriaNode criteriaNode) {
		if (criteriaNode == null) return null;
		
		CriteriaOperatorEnum op = criteriaNode.getOp();
		String key = criteriaNode.getKey();
		
		switch (op) {
			case AND: return joinChildrenToEL(criteriaNode, "and");
			case OR: return joinChildrenToEL(criteriaNode, "or");
			case NOT: return "not (" + toELString(criteriaNode.getChildren().get(0)) + ")";
			case LT: return key + "<" + valueToEL(criteriaNode);
			case GT: return key + ">" + valueToEL(criteriaNode);
			case LE: return key + "<=" + valueToEL(criteriaNode);
			case GE: return key + ">=" + valueToEL(criteriaNode);
			case EQ: return key + "==" + valueToEL(criteriaNode);
			case NE: return key + "!=" + valueToEL(criteriaNode);
			case IN: return key + " in " +  valueToEL(criteriaNode);
			case NOT_IN: return key + " !in " +  valueToEL(criteriaNode);
			case REGEX_MATCH: return key + " =~ " + valueToEL(criteriaNode);
			case NOT_REGEX_MATCH: return key + " !=~ " + valueToEL(criteriaNode);
			default:
				throw new RuntimeException("[DataHub] Operator '" + op + "' is not supported!");
		}
	}
	
	public static String valueToEL(Object value) {
		if (value == null) {
			return "null";
		}
		
		// Must precede the Number check because Long is also a Number: 5L renders "5L", while
		// Integer 5 renders "5".
		if (value instanceof Long) {
			return value + "L";
		}
		
		if (value instanceof Number) { // 与上面互斥
			return value.toString();
		}
	
		if (value instanceof Date) {
			// Rendered unquoted, to the second, in the JVM default time zone.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return format.format(value);
		}
		
		if (value instanceof BgelRange) {
			return rangeToString((BgelRange) value);
		}
		
		// Elements render recursively and join with commas and no spaces: Longs 1 and 2 give
		// "[1L,2L]", and an empty list gives "[]".
		if (value instanceof List) {
			StringBuilder builder = new StringBuilder("[");	
			for (Iterator iter = ((List) value).iterator();iter.hasNext();) {
				Object item = iter.next();
				String itemEL = valueToEL(item);
				builder.append(itemEL);
				if (iter.hasNext()) {
					builder.append(",");
				}
			}
			
			builder.append("]");
			return builder.toString();
		}
		
		if (value instanceof Map) {
			return JSON.toJSONString(value);
		}
		
		// Flag letters follow in the fixed order i, m, x, s, so "ab" compiled with
		// CASE_INSENSITIVE | DOTALL renders "/ab/is"; other Pattern flags are dropped.
		if (value instanceof Pattern) {
			Pattern pattern = (Pattern) value;
			
			StringBuilder builder = new StringBuilder("/").append(pattern.pattern()).append("/");
			int flags = pattern.flags();
			if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
				builder.append("i");
			}
			if ((flags & Pattern.MULTILINE) != 0) {
				builder.append("m");
			}
			if ((flags & Pattern.COMMENTS) != 0) {
				builder.append("x");
			}
			if ((flags & Pattern.DOTALL) != 0) {
				builder.append("s");
			}
						
			return builder.toString();
		}
		
		// Anything else, Strings included, becomes a JSON string literal of its toString(), so abc
		// renders with surrounding double quotes and inner quotes escaped.
		return JSON.toJSONString(value.toString());
	}
	
	private static String rangeToString(BgelRange range) {
		StringBuilder builder = new StringBuilder();
		// An included bound takes a square bracket and an excluded one a parenthesis, and a
		// missing bound becomes a single space: from 1 included to 10 excluded gives "[1..10)",
		// and with no start it gives "[ ..10)".
		builder.append(range.isIncludeFrom() ? '[' : '(');
		if (range.getFrom() != null) {
			builder.append(valueToEL(range.getFrom()));
		} else {
			builder.append(' ');
		}
		builder.append("..");
		if (range.getTo() != null) {
			builder.append(valueToEL(range.getTo()));
		} else {
			builder.append(' ');
		}
		builder.append(range.isIncludeTo() ? ']' : ')');
		
		return builder.toString();
	}
	private static String valueToEL(CriteriaNode criteriaNode) {
		Object value = criteriaNode.getValue();
		return valueToEL(value);
	}
	
	/**
	 * The children share one pair of parentheses and are joined by the space-padded operator: two
	 * give "(a>1 and b<2)", one gives "(a>1)", none gives "()".
	 */
	private static String joinChildrenToEL(CriteriaNode criteriaNode, String op) {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		List<CriteriaNode> children = criteriaNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			String childEl = toELString(children.get(i));
			builder.append(childEl);
			if (i < children.size() - 1) {
				builder.append(' ');
				builder.append(op);
				builder.append(' ');
			}
		}
		builder.append(")");
		return builder.toString();
	}
	
	/**
	 * Arguments are pre-rendered as strings, so MessageFormat inserts them verbatim instead of
	 * applying its own number formatting (1000 stays "1000", not "1,000"); "age>{0}" with 18 gives
	 * "age>18". Single quotes in el still act as MessageFormat quoting. With null or no args, el
	 * is returned unprocessed.
	 */
	public static String adjustElWithArgs(String el, Object... args) {
		if (args != null && args.length > 0) {
			Object[] elArgs = new Object[args.length];
			
			for (int i = 0; i < args.length; i++) {
				elArgs[i] = valueToEL(args[i]);
			}
			
			return MessageFormat.format(el, elArgs);
		} else {
			return el;
		}
	}
	
	/**
	 * Prints "123": an Integer takes no L suffix.
	 */
	public static void main(String[] args) {
		System.out.println(CriteriaUtils.valueToEL(123));
	}
}
