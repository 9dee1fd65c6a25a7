/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

public class ASTAccessExpression extends ASTExpression {

    private final ASTExpression left;
    private final ASTConstant accessName;

    public ASTAccessExpression(ASTExpression left, ASTConstant accessName) {
        this.left = left;
        this.accessName = accessName;
    }

    public ASTExpression getLeft() {
        return left;
    }

    public ASTConstant getAccessName() {
        return accessName;
    }

    @Override
    public void visit(BgelRuntimeContext context, BgelEvalVisitor visitor) {
        visitor.visitAccessExpression(context, this);
    }
}
