/*
 * Treats one key of a Map bean as a DatahubProperty: values are read and written under that key,
 * the supplied value type replaces setter lookup, and non-Map beans read null and ignore writes.
 */
package com.ixdeto.datahub.client.utils;

import java.lang.reflect.Type;
import java.util.Map;

public class DatahubMapIndexer extends DatahubProperty {
	private final Type valueType;

	
	public DatahubMapIndexer(String key, Type valueType) {
		super(Map.class, null);
		this.name = key;
		this.valueType = valueType;
	}

	@Override
	public Type getGenericPropertyType() {
		return valueType;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getValue(Object bean) {
		if (bean instanceof Map) {
			return ((Map)bean).get(name);
		}
		
		return null;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void setValue(Object bean, Object value) {
		if (bean instanceof Map) {
			((Map)bean).put(name, value);
		}
	}
	
}
