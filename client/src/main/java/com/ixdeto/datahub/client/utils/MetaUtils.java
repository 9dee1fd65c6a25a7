/*
 * Resolves metadata for classes: the annotation type behind an annotation instance, a class's
 * business name, and a named property of a class. The business name is tried in order: the name of
 * the meta class cached by DatahubBeanUtil, then the value of a Business annotation, then a
 * snake_case form of the simple class name. Properties come from the meta class that
 * DatahubBeanUtil.getMetaClass returns.
 */
package com.ixdeto.datahub.client.utils;

import com.ixdeto.datahub.client.annotation.Business;

import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MetaUtils {
	
	private MetaUtils() {}
	
	/**
	 * Annotation instances are often dynamic proxies, so their runtime class is not the annotation
	 * type. For a proxy, the first implemented interface that is an annotation is returned, or
	 * null if none is. Otherwise the class is returned only when it is itself an annotation.
	 */
	public static Class getAnnotationClass(Annotation annotation) {
		if(annotation == null) {
			return null;
		}
		Class annClass = null;
		if(annotation instanceof Proxy) {
			Class[] interfaces = annotation.getClass().getInterfaces();
			for(Class interfaceClass: interfaces) {
				if(interfaceClass.isAnnotation()) {
					annClass = interfaceClass;
					break;
				}
			}
			return annClass;
		}
		
		annClass = annotation.getClass();
		if(annClass.isAnnotation()) {
			return annClass;
		}
		
		return null;
	}
	
	public static String getBusinessName(Class businessClass) {		
		String cachedName = getBusinessNameFromCache(businessClass); 
		if(cachedName != null) {
			return cachedName;
		}
		
		String annName = getBusinessNameFromAnnotation(businessClass); 
		if(annName != null) {
			return annName;
		}
		
		String name = businessClass.getSimpleName();
		
		// For example, "OrderItemDTO" splits into Order, Item and DTO, which gives
		// "order_item_dto".
		String[] strs = StringUtils.splitByCharacterTypeCamelCase(name);
		StringBuilder builder = new StringBuilder();
		for(int i=0;i<strs.length;i++) {
			builder.append(strs[i].trim().toLowerCase());
			if(i < strs.length - 1) {
				builder.append("_");
			}
		}
		
		return builder.toString();
	}

	private static String getBusinessNameFromAnnotation(Class businessClass) {
		Annotation annotation = businessClass.getAnnotation(Business.class);
		if(annotation == null) {
			return null;
		}
		
		Business businessAnn = (Business) annotation;
		return businessAnn.value();
	}
	
	private static String getBusinessNameFromCache(Class businessClass) {
		DatahubMetaClass metaClass = DatahubBeanUtil.getMetaClassFromCache(businessClass);
		if(metaClass == null) {
			return null;
		}
		
		return metaClass.getName();
	}

	/**
	 * Returns null when the class has no meta class or no property with that name.
	 */
	public static DatahubProperty getPropertyOfClass(Class cls, String propName) {
		DatahubMetaClass metaClass = DatahubBeanUtil.getMetaClass(cls);
		if(metaClass == null) {
			return null;
		}
		
		DatahubProperty property = metaClass.getProperty(propName);
		if(property == null && Map.class.isAssignableFrom(metaClass.getEntityClass())) {
			cls.getGenericInterfaces();
		}
		
		return property;
	}
}
