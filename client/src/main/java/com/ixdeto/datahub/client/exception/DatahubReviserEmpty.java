/*
 * Unchecked exception for an update whose @Reviser field has no value. The message names the
 * entity and the row key.
 */
package com.ixdeto.datahub.client.exception;

import com.ixdeto.datahub.client.utils.MetaUtils;

public class DatahubReviserEmpty extends RuntimeException {

	public DatahubReviserEmpty(Class entityClass, String rowKey) {
		super("[DATAHUB] 更新[Entity: " + MetaUtils.getBusinessName(entityClass) 
				    + "][rowKey: " + rowKey + "]数据时出错：公共字段[修改人]为空！请给@Reviser注解的字段设值！");
	}
	
}
