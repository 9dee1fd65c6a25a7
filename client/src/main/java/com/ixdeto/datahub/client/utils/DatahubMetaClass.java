/*
 * Holds the reflected property metadata of one entity class under a given name. The constructor
 * reads the class's JavaBean property descriptors once and wraps each in a DatahubProperty. Every
 * property is filed by its bean name, and common-annotated ones are also filed by their
 * "$"-prefixed common name. Lookups, dotted-path resolution and the typed getters for id, app id,
 * creator, reviser and timestamps all read these two maps.
 */
package com.ixdeto.datahub.client.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

public class DatahubMetaClass {
	private final String name;
	private final Class entityClass;
	
	/**
	 * Every parsed property keyed by bean property name, common-annotated ones included.
	 */
	private Map<String, DatahubProperty> allProperties = new HashMap<>();
	/**
	 * Keyed by common name such as "$id"; if two properties carry the same common annotation,
	 * whichever is parsed later replaces the other.
	 */
	private Map<String, DatahubProperty> commonProperties = new HashMap<>();
	
	DatahubMetaClass(Class entityClass, String name) {
		this.entityClass = entityClass;
		this.name = name;
		
		// Parsing happens here, so a conflicting annotation on any property makes construction
		// throw DatahubAnnotationException.
		parseProperties();
	}
		
	private void parseProperties() {
		PropertyDescriptor[] targetPds = BeanUtils.getPropertyDescriptors(entityClass);
		
		for (PropertyDescriptor propDes : targetPds) {
		// class 属性没必要放入property中
		if (propDes.getName().equals("class")) {
			continue;
		}
		
		DatahubProperty property = new DatahubProperty(entityClass, propDes);
		if (property.isCommon()) {
			commonProperties.put(property.getCommonName(), property);
		}
		allProperties.put(property.getName(), property);
		}
	}
	
	public String getName() {
		return name;
	}

	public Class getEntityClass() {
		return entityClass;
	}

	public Map<String, DatahubProperty> getAllProperties() {
		return allProperties;
	}

	public Map<String, DatahubProperty> getCommonProperties() {
		return commonProperties;
	}
	
	public DatahubProperty getCommonProperty(String name) {
		return commonProperties.get(name);
	}
	
	/**
	 * A blank name returns null, and a "$"-prefixed name is looked up among the common properties.
	 * A dotted path such as "address.city" resolves its first segment here and each later segment
	 * on the previous property's type; an unknown segment gives null. A name made only of dots
	 * splits to nothing and falls through to the plain lookup.
	 */
	public  DatahubProperty getProperty(String name) {
		if (StringUtils.isBlank(name)) {
			return null;
		}
		
		if (name.startsWith("$")) {
			// Common-map keys keep their "$" prefix, so the name is looked up unchanged.
			return commonProperties.get(name);
		} 
		
		int dotIdx = name.indexOf(".");
		if (dotIdx >= 0) {
			// split drops trailing empty segments, so "address." resolves the same as "address".
			String[] keys = name.split("\\.");
			if (keys.length > 0) {
				DatahubProperty prop = null;
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					
					if (i == 0) {
						prop = allProperties.get(key);
					} else {
						prop = MetaUtils.getPropertyOfClass(prop.getPropertyType(), key);
					}
					if (prop == null) {
						return null;
					}
				}
				
				return prop;
			}
		}
		
		return allProperties.get(name);
	}
	
	public DatahubProperty getDbIdProperty() {
		return getCommonProperty(DatahubProperty.COMMON_KEY_ID);
	}
	
	
	/**
	 * True for any name absent from allProperties, unknown names included: an annotated field
	 * named id counts as a business property, while "$id" counts as common.
	 */
	public boolean isCommonProperty(String propertyName) {
		return !isBusinessProperty(propertyName);
	}
	
	public boolean isBusinessProperty(String propertyName) {
		return allProperties.containsKey(propertyName);
	}
	
	public DatahubProperty getAppIdProperty() {
		return getCommonProperty(DatahubProperty.COMMON_KEY_APP_ID);
	}
	
	public DatahubProperty getCreatorProperty() {
		return getCommonProperty(DatahubProperty.COMMON_KEY_CREATOR);
	}
	
	public DatahubProperty getReviserProperty() {
		return getCommonProperty(DatahubProperty.COMMON_KEY_REVISER);
	}
	
	public DatahubProperty getCreateTimeProperty() {
		return getCommonProperty(DatahubProperty.COMMON_KEY_CREATE_TIME);
	}
	
	public DatahubProperty getUpdateTimeProperty() {
		return getCommonProperty(DatahubProperty.COMMON_KEY_UPDATE_TIME);
	}
	
	/**
	 * Returns null when the common property is absent or its value is null. A CharSequence return
	 * class gets toString(), so a Long id 42 yields "42"; any other class gets an unchecked cast,
	 * so a mismatch surfaces as ClassCastException only where the caller uses the result.
	 */
	public <T> T getCommonPropertyValue(Object bean, String commonName, Class<T> returnClass) throws InvocationTargetException, IllegalAccessException {
		DatahubProperty property = getCommonProperty(commonName);
		if (property == null) {
			return null;
		}
		Object obj = property.getValue(bean);
		if (obj == null) {
			return null;
		}
		if (CharSequence.class.isAssignableFrom(returnClass)) {
			return (T) obj.toString();
		} 
		
		return (T) obj; 
	}
	
	public String getIdValue(Object bean) throws InvocationTargetException, IllegalAccessException {
		return getCommonPropertyValue(bean, DatahubProperty.COMMON_KEY_ID, String.class);
	}
	
	public String getAppIdValue(Object bean) throws InvocationTargetException, IllegalAccessException {
		return getCommonPropertyValue(bean, DatahubProperty.COMMON_KEY_APP_ID, String.class);
	}
	
	public String getCreatorValue(Object bean) throws InvocationTargetException, IllegalAccessException {
		return getCommonPropertyValue(bean, DatahubProperty.COMMON_KEY_CREATOR, String.class);
	}
	
	public String getReviserValue(Object bean) throws InvocationTargetException, IllegalAccessException {
		return getCommonPropertyValue(bean, DatahubProperty.COMMON_KEY_REVISER, String.class);
	}
	
	/**
	 * No conversion is done for Date, so the annotated property must hold a Date.
	 */
	public Date getCreateTimeValue(Object bean) throws InvocationTargetException, IllegalAccessException {
		return getCommonPropertyValue(bean, DatahubProperty.COMMON_KEY_CREATE_TIME, Date.class);
	}
	
	public Date getUpdateTimeValue(Object bean) throws InvocationTargetException, IllegalAccessException {
		return getCommonPropertyValue(bean, DatahubProperty.COMMON_KEY_UPDATE_TIME, Date.class);
	}
	
}
