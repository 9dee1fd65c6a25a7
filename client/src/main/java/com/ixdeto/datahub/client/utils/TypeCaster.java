/*
 * Converts the values in a criteria tree to the types of the entity properties they are compared
 * with, then recurses into child nodes. A node is converted only when it has both a key and a
 * value. Its property is looked up in the entity's meta class. A missing property, a common field
 * the caller may not use, or a property without a setter raises DatahubCastException. IN and
 * NOT_IN values must be iterable. Regex operators keep pattern and string values unchanged. Every
 * conversion goes through castValue, which wraps MetaHelper.cast.
 */
package com.ixdeto.datahub.client.utils;

import com.ixdeto.bgel.runtime.BgelRange;
import com.ixdeto.bgel.utils.MetaHelper;
import com.ixdeto.datahub.client.exception.DatahubCastException;
import com.ixdeto.datahub.client.exception.DatahubGrammerException;
import com.ixdeto.datahub.common.dto.CriteriaNode;
import com.ixdeto.datahub.common.enums.CriteriaOperatorEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class TypeCaster {
	
	/**
	 * On failure, throws a RuntimeException that names the value's business name, the value, the
	 * entity's business name, the field key and the target type, with the original error as its
	 * cause.
	 */
	private static Object castValue(CriteriaNode criteriaNode, Class<?> entityClass, Class targetType, Object value) {
		try {
			value = MetaHelper.cast(targetType, value);
		} catch(Throwable th) {
			throw new RuntimeException("[DATAHUB] " + MetaUtils.getBusinessName(value.getClass()) + "(" 
					+ valueString(value) + ") 不能转化为字段 " + MetaUtils.getBusinessName(entityClass) + "." + criteriaNode.getKey() + "的类型[" + targetType + "]", th);
		}
		
		return value;
	}
	
	public static void cast(CriteriaNode criteriaNode, Class<?> entityClass) {
		String key = criteriaNode.getKey();
		Object value = criteriaNode.getValue();
		DatahubMetaClass metaClass = DatahubBeanUtil.getMetaClass(entityClass);
		
		if(key != null && value != null) {
			DatahubProperty property = metaClass.getProperty(key);
			if(property == null) {
				if(isCommonField(key)) {
					throw new DatahubCastException("公共字段'" + MetaUtils.getBusinessName(entityClass) + "." +key + "'不存在!");
				} else {
					throw new DatahubCastException("实体类'" + entityClass.getSimpleName() + "'中不存在字段'" + key + "'!");
				}
			}
			// 公共字段的情况下 
			if(property.isCommon()) {
				if(!property.isCanUse()) {
					throw new DatahubCastException("您没有权限查询公共字段'"+ MetaUtils.getBusinessName(entityClass) + "." +key + "'!");
				}
				// The node key is rewritten to the common name after the lookup, but the error
				// messages below still use the original key held in the local variable.
				criteriaNode.setKey(property.getCommonName());
			}

			if(!property.hasSetter()) {
				throw new DatahubCastException("实体类'" + entityClass.getSimpleName() + "'中不存在字段'" + key + "'!");
			}
			Class targetType = property.getPropertyType();

			if(criteriaNode.getOp() == CriteriaOperatorEnum.IN || criteriaNode.getOp() == CriteriaOperatorEnum.NOT_IN) {
				if(value == null || ! (value instanceof Iterable) ) {
					throw new DatahubGrammerException("对于表达式 '" + String.valueOf(value) + "' 不能用操作符 'in'!");
				}
				
				// For a range, only the two ends are cast. Step and inclusiveness are copied
				// unchanged into a new range.
				if(value instanceof BgelRange) {
					BgelRange range = (BgelRange)value;
					Comparable from = range.getFrom();
					Comparable to = range.getTo();
					
					Comparable fromValue = (Comparable) castValue(criteriaNode, entityClass, targetType, from);
					Comparable toValue = (Comparable) castValue(criteriaNode, entityClass, targetType, to);
					
					BgelRange newRange = new BgelRange(fromValue, toValue, range.getStep(), range.isIncludeFrom(), range.isIncludeTo());
					criteriaNode.setValue(newRange);
				} else {
					// Any other iterable is replaced by a new list that holds each item cast in
					// iteration order.
					List list = new ArrayList();
					Iterator iter = ((Iterable) value).iterator();
					while(iter.hasNext()) {
						Object itemValue = iter.next();
						itemValue = castValue(criteriaNode, entityClass, targetType, itemValue);
						list.add(itemValue);
					}
					criteriaNode.setValue(list);
				}

			} else if((criteriaNode.getOp() == CriteriaOperatorEnum.REGEX_MATCH || criteriaNode.getOp() == CriteriaOperatorEnum.NOT_REGEX_MATCH)
					&& (value instanceof Pattern || value instanceof CharSequence)) {
				// This returns from the whole method, so child nodes of this node are not visited.
				return;
			} else {
				value = castValue(criteriaNode, entityClass, targetType, value);
				criteriaNode.setValue(value);
			}
			
		}				
		
		if(criteriaNode.getChildren() != null) {
			for(CriteriaNode child: criteriaNode.getChildren()) {
				cast(child, entityClass);
			}
		}
	}

	/**
	 * A leading "$" marks a common field. This only selects which error message a missing property
	 * produces.
	 */
	private static boolean isCommonField(String fieldName) {
		return fieldName.startsWith("$");
	}
	
	/**
	 * Quotes character sequences so that, for example, abc appears as "abc" in error messages.
	 */
	private static String valueString(Object value) {
		if(value instanceof CharSequence) {
			return "\"" + value + "\"";
		}
		return value.toString();
	}

}
