/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

public class ASTIdentifier extends ASTExpression {

    private final String name;

    public ASTIdentifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void visit(BgelRuntimeContext context, BgelEvalVisitor visitor) {
        visitor.visitIdentifier(context, this);
    }
}
