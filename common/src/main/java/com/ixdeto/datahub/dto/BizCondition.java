/*
 * Condition whose type stays BUSINESS: the four-argument constructor passes BUSINESS up to
 * Condition, and the overridden setType discards any type it is given.
 */
package com.ixdeto.datahub.dto;

import com.ixdeto.datahub.enums.ConditionTypeEnum;
import com.ixdeto.datahub.enums.OperatorEnum;

public class BizCondition extends Condition {

    public BizCondition() {
    }

    public BizCondition(OperatorEnum operator, String name, Object value) {
        super(ConditionTypeEnum.BUSINESS, operator, name, value);
    }

    // 业务条件的类型固定为BUSINESS，忽略外部设置
    @Override
    public void setType(ConditionTypeEnum type) {
    }
}
