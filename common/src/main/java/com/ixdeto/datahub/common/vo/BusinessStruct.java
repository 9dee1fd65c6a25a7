/*
 * Holds a named struct with its BusinessProperty list and can copy itself with a separate property
 * list.
 */
package com.ixdeto.datahub.common.vo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class BusinessStruct implements Cloneable{

    /**
     * 表名
     */
    private String name;

    private List<BusinessProperty> properties;

    public BusinessStruct(){}

    public BusinessStruct(String name) {
        this.name = name;
    }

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
    public BusinessStruct clone(){
        BusinessStruct clone = null;
        try {
            clone = (BusinessStruct) super.clone();
            //深一层
            if(CollectionUtils.isNotEmpty(clone.getProperties())){
                List<BusinessProperty> propertiesClone = new ArrayList<>(clone.getProperties().size());
                for (BusinessProperty property : clone.getProperties()) {
                    propertiesClone.add(property.clone());
                }
                clone.setProperties(propertiesClone);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
