/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import java.util.List;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

public class ASTList extends ASTExpression {

    private final List<ASTExpression> items;

    public ASTList(List<ASTExpression> items) {
        this.items = items;
    }

    public List<ASTExpression> getItems() {
        return items;
    }

    @Override
    public void visit(BgelRuntimeContext context, BgelEvalVisitor visitor) {
        visitor.visitList(context, this);
    }
}
