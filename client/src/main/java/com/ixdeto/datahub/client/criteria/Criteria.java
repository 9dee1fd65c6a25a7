package com.ixdeto.datahub.client.criteria;

import com.ixdeto.datahub.common.enums.CriteriaOperatorEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds query conditions: where("a").eq(1).and("b").gt(2) gives (a==1 and b>2), and
 * where("a").eq(1).or(where("b").eq(2), where("c").eq(3)) gives (a==1 and (b==2 or c==3)).
 * The conditions of one chain are linked through getRight() from its head; an OR condition holds
 * the heads of its alternatives in its criteria chain.
 */
public class Criteria {

    private String key;

    private CriteriaOperatorEnum op;

    private Object value;

    private final Criteria head;

    private Criteria right;

    private final List<Criteria> criteriaChain = new ArrayList<>();

    private Criteria(String key, Criteria head) {
        this.key = key;
        this.head = head == null ? this : head;
    }

    public static Criteria where(String key) {
        return new Criteria(key, null);
    }

    /**
     * A new condition appended to this chain; the calls that follow set it, not this one.
     */
    public Criteria and(String key) {
        return append(new Criteria(key, head));
    }

    /**
     * Appends one condition that holds when any of the given ones holds, and returns this.
     */
    public Criteria or(Criteria... criteria) {
        Criteria orCriteria = new Criteria(null, head);
        orCriteria.op = CriteriaOperatorEnum.OR;
        for (Criteria item : criteria) {
            orCriteria.criteriaChain.add(item.getHead());
        }
        append(orCriteria);
        return this;
    }

    public Criteria eq(Object value) {
        return operateValue(CriteriaOperatorEnum.EQ, value);
    }

    public Criteria ne(Object value) {
        return operateValue(CriteriaOperatorEnum.NE, value);
    }

    public Criteria lt(Object value) {
        return operateValue(CriteriaOperatorEnum.LT, value);
    }

    public Criteria gt(Object value) {
        return operateValue(CriteriaOperatorEnum.GT, value);
    }

    public Criteria le(Object value) {
        return operateValue(CriteriaOperatorEnum.LE, value);
    }

    public Criteria ge(Object value) {
        return operateValue(CriteriaOperatorEnum.GE, value);
    }

    private Criteria operateValue(CriteriaOperatorEnum op, Object value) {
        this.op = op;
        this.value = value;
        return this;
    }

    private Criteria append(Criteria next) {
        Criteria tail = this;
        while (tail.right != null) {
            tail = tail.right;
        }
        tail.right = next;
        return next;
    }

    public String getKey() {
        return key;
    }

    public CriteriaOperatorEnum getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }

    public Criteria getRight() {
        return right;
    }

    public Criteria getHead() {
        return head;
    }

    public List<Criteria> getCriteriaChain() {
        return criteriaChain;
    }
}
