/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

public class ASTConstant extends ASTExpression {

    private final Object value;

    public ASTConstant(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public void visit(BgelRuntimeContext context, BgelEvalVisitor visitor) {
        visitor.visitConstant(context, this);
    }
}
