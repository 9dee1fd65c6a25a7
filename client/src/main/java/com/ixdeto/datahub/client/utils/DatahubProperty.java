/*
 * Wraps one bean property, or a synthetic one when the descriptor is null, together with the
 * Datahub annotation it carries. The constructor gathers supported annotations from the matching
 * field and from the accessors across the class hierarchy, and picks one. From that annotation it
 * derives either a send key with an order, or a common property whose "$" name and usable flag
 * come from a static table. Values are read and written through the descriptor's getter and setter
 * by reflection.
 */
package com.ixdeto.datahub.client.utils;

import com.ixdeto.datahub.client.annotation.AppId;
import com.ixdeto.datahub.client.annotation.Creator;
import com.ixdeto.datahub.client.annotation.DataCreateTime;
import com.ixdeto.datahub.client.annotation.DataUpdateTime;
import com.ixdeto.datahub.client.annotation.DbId;
import com.ixdeto.datahub.client.annotation.Reviser;
import com.ixdeto.datahub.client.annotation.SendKey;
import com.ixdeto.datahub.client.exception.DatahubAnnotationException;
import com.ixdeto.datahub.common.enums.DataTypeEnum;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatahubProperty {
	public static final String COMMON_KEY_ID = "$id";
	public static final String COMMON_KEY_APP_ID = "$appId";
	public static final String COMMON_KEY_CREATOR = "$creator";
	public static final String COMMON_KEY_REVISER = "$reviser";
	public static final String COMMON_KEY_CREATE_TIME = "$createTime";
	public static final String COMMON_KEY_UPDATE_TIME = "$updateTime";
	
	
	/**
	 * Flat triples of annotation class, common name and canUse flag; the static block reads them
	 * in steps of three, so the length must stay a multiple of three with each triple in this
	 * order.
	 */
	private static final Object[] SUPPORTED_COMMON_KEYS = new Object[] {
		DbId.class, COMMON_KEY_ID, true,  
		AppId.class, COMMON_KEY_APP_ID, false, 
		Creator.class, COMMON_KEY_CREATOR, true,
		Reviser.class, COMMON_KEY_REVISER, true, 
		DataCreateTime.class, COMMON_KEY_CREATE_TIME, true, 
		DataUpdateTime.class, COMMON_KEY_UPDATE_TIME, true};
	
	static class CommonKeyInfo {
		final Class annClass;
		final String commonName;
		final boolean canUse;
		
		CommonKeyInfo(Class annClass, String commonName, boolean canUse) {
			this.commonName = commonName;
			this.canUse = canUse;
			this.annClass = annClass;
		}
	}
	
	/**
	 * Keyed by annotation class; SendKey counts as supported but is not in this table and is
	 * handled separately by the constructor.
	 */
	private static final Map<Class, CommonKeyInfo> SUPPORTED_COMMON_KEY_MAP = new HashMap<>();
	static {
		for (int i = 0; i < SUPPORTED_COMMON_KEYS.length; i += 3) {
			Class annClass = (Class) SUPPORTED_COMMON_KEYS[i];
			String commonName = (String) SUPPORTED_COMMON_KEYS[i + 1];
			boolean canUse = (Boolean) SUPPORTED_COMMON_KEYS[i + 2];
			
			CommonKeyInfo commonKeyInfo = new CommonKeyInfo(annClass, commonName, canUse);
			SUPPORTED_COMMON_KEY_MAP.put(annClass, commonKeyInfo);
		}
	}
	
	private final Class entityClass;
	private final PropertyDescriptor propDes;

	
	/**
	 * Not final, so DatahubMapIndexer can set it to its map key.
	 */
	protected String name;
	
	protected final String commonName;
	private final Annotation annotation;
	private final Class annotationType;
	protected final boolean canUse;
	protected final boolean isCommon;
	
	protected final boolean isSendKey;
	/**
	 * Set only for SendKey properties, otherwise null.
	 */
	protected Integer sendKeyOrder;
	
	public DatahubProperty(Class entityClass, PropertyDescriptor propDes) {
		this.entityClass = entityClass;
		this.propDes = propDes;
		
		if (propDes != null) {
			// Must be set before getAnnotations runs, because fields are matched to this property
			// by name.
			this.name = propDes.getName();
			
			this.annotation = this.getDesignatedAnnotation(this.getAnnotations());
			this.annotationType = MetaUtils.getAnnotationClass(annotation);
			this.isSendKey = SendKey.class == this.annotationType;
			// Any supported annotation other than SendKey makes the property common.
			this.isCommon = annotation != null && !isSendKey;
			
			if (isCommon) {
				// Never null here: a common property's annotation passed isSupportAnnotation and
				// is not SendKey, so its type is in the table.
				CommonKeyInfo info = SUPPORTED_COMMON_KEY_MAP.get(annotationType);
				this.commonName = info.commonName;
				this.canUse = info.canUse;
			} else {
				this.commonName = null;
				this.canUse = true;
			}
			
			if (isSendKey) {
				SendKey sendKey = (SendKey) this.annotation;
				this.sendKeyOrder = sendKey.order();
			}
		} else {
			// Path taken by DatahubMapIndexer: common, usable, no common name and no annotation.
			this.commonName = null;
			this.annotation = null;
			this.annotationType = null;
			this.canUse = true;
			this.isCommon = true;
			this.isSendKey = false;
		}
		
	}
	
	/**
	 * Adds each supported annotation whose type is not yet in annClasses, so within one pass the
	 * first annotation of a type wins.
	 */
	private void filterAnnotations(List<Annotation> rets, Set<Class> annClasses, Annotation[] anns) {
		for (Annotation ann : anns) {
			if (isSupportAnnotation(ann)) {
				Class annCls = MetaUtils.getAnnotationClass(ann);
				if (!annClasses.contains(annCls)) {
					rets.add(ann);
					annClasses.add(annCls); // 每种注解类型只保留一个
				}
			}
		}
	}
	
	private List<Annotation> getAnnotations() {
		List<Annotation> rets = new LinkedList<>();
		// Walks from the entity class up to, but excluding, Object, resetting annClasses on every
		// pass; the accessor annotations come from the same methods each pass, so they are
		// appended again once per level.
		for (Class clazz = entityClass; clazz != Object.class; clazz = clazz.getSuperclass()) {
			Field[] fields = clazz.getDeclaredFields();
			Set<Class> annClasses = new HashSet<>();

			for (Field field : fields) {
				if (field.getName().equals(this.name)) {
					Annotation[] anns = field.getDeclaredAnnotations();
					filterAnnotations(rets, annClasses, anns);
				}
			}
			
			if (propDes.getReadMethod() != null) {
				Annotation[] rmtdAnns = propDes.getReadMethod().getAnnotations();
				filterAnnotations(rets, annClasses, rmtdAnns);
			}

			if (propDes.getWriteMethod() != null) {
				Annotation[] wmtdAnns = propDes.getWriteMethod().getAnnotations();
				filterAnnotations(rets, annClasses, wmtdAnns);
			}
		}
		
		return rets;
	}
	
	/**
	 * Supported annotations of two different types throw DatahubAnnotationException; of one type,
	 * the last one in the list wins.
	 */
	private Annotation getDesignatedAnnotation(List<Annotation> annotations) {
		Annotation retAnn = null;
		for (Annotation ann : annotations) {
			if (isSupportAnnotation(ann)) {
				assertAnnotation(retAnn, ann);
				
				retAnn = ann;
			}
		}
		
		return retAnn;
	}

	public String getName() {
		return name;
	}

	/**
	 * The first parameter type of the setter, e.g. List<String> for setTags(List<String>); a
	 * setter is required, which hasSetter checks.
	 */
	public Type getGenericPropertyType() {
		Method method = propDes.getWriteMethod();
		
		return method.getGenericParameterTypes()[0];
	}
	
	public boolean isCommon() {
		return isCommon;
	}

	public boolean isCanUse() {
		return canUse;
	}

	public String getCommonName() {
		return commonName;
	}

	public Annotation getAnnotation() {
		return annotation;
	}

	public Class getAnnotationType() {
		return annotationType;
	}

	public static boolean isSupportAnnotation(Annotation ann) {
		Class annClass = MetaUtils.getAnnotationClass(ann);
		return isSupportAnnotation(annClass);
	}

	public static boolean isSupportAnnotation(Class annClass) {
			
		return SUPPORTED_COMMON_KEY_MAP.containsKey(annClass) || SendKey.class == annClass;
	}
	
	private void assertAnnotation(Annotation existing, Annotation ann) {
		if (existing != null && existing.getClass() != ann.getClass()) {
			throw new DatahubAnnotationException(entityClass, this.propDes.getName(), existing.getClass(), ann.getClass());
		}
	}

	public Class getPropertyType() {
		return propDes.getPropertyType();
	}
	
	public DataTypeEnum getDataType() {
		Class type = getPropertyType();

		return DataTypeEnum.getEnumByType(type);
	}

	/**
	 * Exceptions thrown by the getter arrive wrapped in InvocationTargetException.
	 */
	public Object getValue(Object bean) throws InvocationTargetException, IllegalAccessException {
		Method readMethod = propDes.getReadMethod();
		return readMethod.invoke(bean);
	}
	
	public void setValue(Object bean, Object value) throws InvocationTargetException, IllegalAccessException {
		Method writeMethod = propDes.getWriteMethod();
		
		writeMethod.invoke(bean, value);
	}

	public boolean hasSetter() {
		return propDes.getWriteMethod() != null;
	}
}
