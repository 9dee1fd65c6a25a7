/*
 * Unchecked exception for an update of an entity and id. Its message asks for the @Id field to be
 * set.
 */
package com.ixdeto.datahub.client.exception;

import com.ixdeto.datahub.client.utils.MetaUtils;

public class DatahubIdEmpty extends RuntimeException {

	public DatahubIdEmpty(Class entityClass, String id) {
		super("[DATAHUB] 更新[Entity: " + MetaUtils.getBusinessName(entityClass) 
				    + "][DbId: " + id + "]数据时出错：公共字段[修改人]为空！请给@Id注解的字段设值！");
	}
	
}
