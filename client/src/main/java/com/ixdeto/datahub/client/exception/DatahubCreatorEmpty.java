/*
 * Unchecked exception for an insert whose @Creator field has no value. The message names the
 * entity by its business name.
 */
package com.ixdeto.datahub.client.exception;

import com.ixdeto.datahub.client.utils.MetaUtils;

public class DatahubCreatorEmpty extends RuntimeException {

	public DatahubCreatorEmpty(Class entityClass) {
		super("[DATAHUB] 插入[Entity: " + MetaUtils.getBusinessName(entityClass)
				+ "]数据时出错：公共字段[创建人]为空！请给@Creator注解的字段设值！");
	}
	
}
