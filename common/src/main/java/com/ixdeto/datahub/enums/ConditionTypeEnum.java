/*
 * Kinds of condition, common or business; Condition, BizCondition and Criteria default to
 * BUSINESS.
 */
package com.ixdeto.datahub.enums;

public enum ConditionTypeEnum {
    //通用条件
    COMMON,

    //业务条件
    BUSINESS
}
