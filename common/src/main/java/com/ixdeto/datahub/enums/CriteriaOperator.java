/*
 * Operators held by Criteria: comparison methods set EQ to GE, and or() sets OR.
 */
package com.ixdeto.datahub.enums;

public enum CriteriaOperator {
    AND, OR, EQ, NE, LT, GT, LE, GE
}
