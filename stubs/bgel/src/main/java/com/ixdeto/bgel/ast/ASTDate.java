/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.ast;

import java.util.Date;

import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;

public class ASTDate extends ASTExpression {

    private final Date date;

    public ASTDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public void visit(BgelRuntimeContext context, BgelEvalVisitor visitor) {
        visitor.visitDate(context, this);
    }
}
