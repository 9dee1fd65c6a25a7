/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

/**
 * A node of the parsed expression tree; visit hands it to the matching method of the visitor.
 */
public abstract class ASTNode {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public abstract void visit(BgelRuntimeContext context, BgelEvalVisitor visitor);
}
