/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import java.util.Map;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

public class ASTMap extends ASTExpression {

    private final Map<ASTExpression, ASTExpression> entries;

    public ASTMap(Map<ASTExpression, ASTExpression> entries) {
        this.entries = entries;
    }

    public Map<ASTExpression, ASTExpression> getEntries() {
        return entries;
    }

    @Override
    public void visit(BgelRuntimeContext context, BgelEvalVisitor visitor) {
        visitor.visitMap(context, this);
    }
}
