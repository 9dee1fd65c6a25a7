/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.runtime;

import com.ixdeto.bgel.utils.MetaHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The value of a range literal such as [1..10); a missing bound is null. Iterating it yields the
 * numbers from the lower to the upper bound by step, of the lower bound's type.
 */
public class BgelRange implements Iterable<Object> {

    private final Comparable from;
    private final Comparable to;
    private final Number step;
    private final boolean includeFrom;
    private final boolean includeTo;

    public BgelRange(Comparable from, Comparable to, Number step, boolean includeFrom, boolean includeTo) {
        this.from = from;
        this.to = to;
        this.step = step;
        this.includeFrom = includeFrom;
        this.includeTo = includeTo;
    }

    public Comparable getFrom() {
        return from;
    }

    public Comparable getTo() {
        return to;
    }

    public Number getStep() {
        return step;
    }

    public boolean isIncludeFrom() {
        return includeFrom;
    }

    public boolean isIncludeTo() {
        return includeTo;
    }

    @Override
    public Iterator<Object> iterator() {
        if (!(from instanceof Number) || !(to instanceof Number)) {
            throw new UnsupportedOperationException("only a range of numbers with both bounds can be iterated");
        }
        BigDecimal by = new BigDecimal(step.toString());
        BigDecimal end = new BigDecimal(to.toString());
        BigDecimal current = new BigDecimal(from.toString());
        if (!includeFrom) {
            current = current.add(by);
        }
        List<Object> values = new ArrayList<>();
        for (; current.compareTo(end) < 0 || (includeTo && current.compareTo(end) == 0); current = current.add(by)) {
            values.add(MetaHelper.cast(from.getClass(), current));
        }
        return values.iterator();
    }
}
