/*
 * Unchecked exception for a field that already has one annotation and is given another. The
 * message names the entity, the field and both annotations.
 */
package com.ixdeto.datahub.client.exception;

import com.ixdeto.datahub.client.utils.MetaUtils;

public class DatahubAnnotationException extends RuntimeException {

	public DatahubAnnotationException(Class entityClass, String fieldName, Class exAnnClass, Class newAnnClass) {
		super("[DATAHUB] 实体\"" + MetaUtils.getBusinessName(entityClass)
				+ "\"字段\"" + fieldName + "\"的注解冲突: "
				+ "已有@" + MetaUtils.getBusinessName(exAnnClass)
				+ ", 不能再加@" + newAnnClass);
	}

}
