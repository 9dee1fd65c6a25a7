/*
 * Unchecked exception for an update whose @RowKey primary-key field has no value, naming the
 * entity.
 */
package com.ixdeto.datahub.client.exception;

import com.ixdeto.datahub.client.utils.MetaUtils;

public class DatahubRowKeyEmpty extends RuntimeException {

	public DatahubRowKeyEmpty(Class entityClass) {
		super("[DATAHUB] 更新[Entity: " + MetaUtils.getBusinessName(entityClass) 
                + "]数据时出错：公共字段[主键]为空！请给@RowKey注解的字段设值！");
	}
	
}
