/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

public class ASTNotExpression extends ASTExpression {

    private final ASTExpression expression;

    public ASTNotExpression(ASTExpression expression) {
        this.expression = expression;
    }

    public ASTExpression getExpression() {
        return expression;
    }

    @Override
    public void visit(BgelRuntimeContext context, BgelEvalVisitor visitor) {
        visitor.visitNotExpression(context, this);
    }
}
