/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import org.antlr.v4.runtime.Token;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

public class ASTBinaryExpression extends ASTExpression {

    private final Token operation;
    private final ASTExpression left;
    private final ASTExpression right;

    public ASTBinaryExpression(Token operation, ASTExpression left, ASTExpression right) {
        this.operation = operation;
        this.left = left;
        this.right = right;
    }

    public Token getOperation() {
        return operation;
    }

    public ASTExpression getLeft() {
        return left;
    }

    public ASTExpression getRight() {
        return right;
    }

    @Override
    public void visit(BgelRuntimeContext context, BgelEvalVisitor visitor) {
        visitor.visitBinaryExpression(context, this);
    }
}
