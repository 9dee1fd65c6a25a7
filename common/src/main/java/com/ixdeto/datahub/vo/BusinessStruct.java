/*
 * Holds a named list of BusinessProperty values, and its clone copies that list and each property
 * in it, so the copy's properties can change without touching the original's.
 */
package com.ixdeto.datahub.vo;

import com.ixdeto.datahub.common.vo.BusinessProperty;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class BusinessStruct implements Cloneable{
	private String name;
	private List<BusinessProperty> properties;
	public BusinessStruct(){}
	public BusinessStruct(String name){this.name = name;}
	public List<BusinessProperty> getProperties() {
		return properties;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setProperties(List<BusinessProperty> properties) {
		this.properties = properties;
	}
	
	@Override
	public BusinessStruct clone() {
		BusinessStruct clone = null;
		try {
			clone = (BusinessStruct) super.clone();
			
			// A null or empty list is not replaced, so the clone keeps the same list reference as
			// the original.
			if(CollectionUtils.isNotEmpty(clone.getProperties())){
				List<BusinessProperty> propertiesClone = new ArrayList<BusinessProperty>(clone.getProperties().size());
				for(BusinessProperty property : clone.getProperties()){
					propertiesClone.add(property.clone());
				}
				clone.setProperties(propertiesClone);
			}
		} catch (CloneNotSupportedException e) {
			// Object.clone throws this only for non-Cloneable classes; if it did, null would be
			// returned.
			e.printStackTrace();
		}
		

		return clone;
	}
	

	
}
