/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

public class ASTRange extends ASTExpression {

    private final ASTExpression from;
    private final ASTExpression to;
    private final boolean includeFrom;
    private final boolean includeTo;

    /** A missing bound is null. */
    public ASTRange(ASTExpression from, ASTExpression to, boolean includeFrom, boolean includeTo) {
        this.from = from;
        this.to = to;
        this.includeFrom = includeFrom;
        this.includeTo = includeTo;
    }

    public ASTExpression getFrom() {
        return from;
    }

    public ASTExpression getTo() {
        return to;
    }

    public boolean isIncludeFrom() {
        return includeFrom;
    }

    public boolean isIncludeTo() {
        return includeTo;
    }

    @Override
    public void visit(BgelRuntimeContext context, BgelEvalVisitor visitor) {
        visitor.visitRange(context, this);
    }
}
