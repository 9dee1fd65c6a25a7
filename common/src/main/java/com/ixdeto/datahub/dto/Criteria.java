/*
 * Builds a fluent chain of field criteria that share one LinkedList. Every constructor appends the
 * new instance to its chain, and where(name) or key(name) starts a chain. A comparison method sets
 * op and value on the current instance. and(name) appends a new instance to the same list and
 * returns it, so the next comparison applies to that instance. For example,
 * where("a").eq(1).and("b").gt(2) leaves the chain [a EQ 1, b GT 2], and either instance can reach
 * it.
 */
package com.ixdeto.datahub.dto;

import com.ixdeto.datahub.enums.ConditionTypeEnum;
import com.ixdeto.datahub.enums.CriteriaOperator;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 提供多个builder方法，方便调用
 */
public class Criteria {
    private ConditionTypeEnum type;

    private String name;

    private CriteriaOperator op;

    /**
     * Holds every criterion of the chain in insertion order, this instance included; instances
     * made by and() point at this same list object.
     */
    private List<Criteria> criteriaChain;

    private Object value;

    public ConditionTypeEnum getType() {
        return type;
    }

    public void setType(ConditionTypeEnum type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CriteriaOperator getOp() {
        return op;
    }

    public void setOp(CriteriaOperator op) {
        this.op = op;
    }

    public List<Criteria> getCriteriaChain() {
        return criteriaChain;
    }

    public void setCriteriaChain(List<Criteria> criteriaChain) {
        this.criteriaChain = criteriaChain;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Criteria() {
        this.type = ConditionTypeEnum.BUSINESS;
        this.criteriaChain = new LinkedList<>();
        this.criteriaChain.add(this);
    }

    public Criteria(String name) {
        this.name = name;
        this.type = ConditionTypeEnum.BUSINESS;
        this.criteriaChain = new LinkedList<>();
        this.criteriaChain.add(this);
    }

    /**
     * Uses the given list as it is and appends itself, so the caller's list grows by one; and()
     * relies on this to extend a shared chain.
     */
    public Criteria(List<Criteria> criteriaChain, String name) {
        this.name = name;
        this.type = ConditionTypeEnum.BUSINESS;
        this.criteriaChain = criteriaChain;
        this.criteriaChain.add(this);
    }

    public Criteria(CriteriaOperator op, String name) {
        this.type = ConditionTypeEnum.BUSINESS;
        this.name = name;
        this.op = op;
        this.criteriaChain = new LinkedList<>();
        this.criteriaChain.add(this);
    }

    public static Criteria where(String name) {
        return new Criteria(name);
    }

    public static Criteria key(String name) {
        return new Criteria(name);
    }

    /**
     * Overwrites both op and value, so calling two comparisons on one instance keeps only the
     * last: eq(1).gt(2) leaves GT 2.
     */
    private Criteria operateValue(CriteriaOperator op, Object value) {
        this.op = op;
        this.value = value;
        return this;
    }

    /**
     * equal to
     * 等于
     */
    public Criteria eq(Object value) {
        return operateValue(CriteriaOperator.EQ, value);
    }

    /**
     * NOT equal to
     * 不等于
     */
    public Criteria ne(Object value) {
        return operateValue(CriteriaOperator.NE, value);
    }

    /**
     * less than
     * 小于
     */
    public Criteria lt(Object value) {
        return operateValue(CriteriaOperator.LT, value);
    }

    /**
     * greater than
     * 大于
     */
    public Criteria gt(Object value) {
        return operateValue(CriteriaOperator.GT, value);
    }

    /**
     * less than or equal to
     * 小于等于
     */
    public Criteria le(Object value) {
        return operateValue(CriteriaOperator.LE, value);
    }

    /**
     * greater than or equal to
     * 大于等于
     */
    public Criteria ge(Object value) {
        return operateValue(CriteriaOperator.GE, value);
    }

    /**
     * Returns the new criterion, not this one, so the following comparison sets that criterion's
     * op and value while both keep sharing criteriaChain.
     */
    public Criteria and(String name) {
        return new Criteria(criteriaChain, name);
    }

    /**
     * Groups the given criteria under a new unnamed instance with op OR, whose own chain is [that
     * instance, criteria...]. That instance is appended to this chain and this is returned, so
     * chaining continues on the current criterion.
     */
    public Criteria or(Criteria... criteria) {
        List<Criteria> criteriaList = Arrays.asList(criteria);
        Criteria orCriteria = new Criteria();
        orCriteria.setOp(CriteriaOperator.OR);
        // Each argument keeps its own chain; only the references are added here, in argument
        // order. With no arguments, the OR node's chain holds only itself.
        criteriaList.stream().forEach(item -> orCriteria.criteriaChain.add(item));
        criteriaChain.add(orCriteria);
        return this;
    }
}
