/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.runtime;

import com.ixdeto.bgel.ast.ASTAccessExpression;
import com.ixdeto.bgel.ast.ASTBinaryExpression;
import com.ixdeto.bgel.ast.ASTConstant;
import com.ixdeto.bgel.ast.ASTDate;
import com.ixdeto.bgel.ast.ASTExpression;
import com.ixdeto.bgel.ast.ASTIdentifier;
import com.ixdeto.bgel.ast.ASTList;
import com.ixdeto.bgel.ast.ASTMap;
import com.ixdeto.bgel.ast.ASTNotExpression;
import com.ixdeto.bgel.ast.ASTRange;
import com.ixdeto.bgel.utils.MetaHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the literal nodes into the context's result. Variable lookup and operators are not
 * evaluated by this stand-in.
 */
public class BgelEvalVisitor {

    public void visitConstant(BgelRuntimeContext context, ASTConstant node) {
        context.setResult(node.getValue());
    }

    public void visitDate(BgelRuntimeContext context, ASTDate node) {
        context.setResult(new BgelDate(node.getDate()));
    }

    public void visitRange(BgelRuntimeContext context, ASTRange node) {
        Comparable from = (Comparable) evaluate(context, node.getFrom());
        Comparable to = (Comparable) evaluate(context, node.getTo());
        context.setResult(new BgelRange(from, to, 1, node.isIncludeFrom(), node.isIncludeTo()));
    }

    public void visitList(BgelRuntimeContext context, ASTList node) {
        List<Object> list = new ArrayList<>();
        for (ASTExpression item : node.getItems()) {
            list.add(evaluate(context, item));
        }
        context.setResult(list);
    }

    public void visitMap(BgelRuntimeContext context, ASTMap node) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Map.Entry<ASTExpression, ASTExpression> entry : node.getEntries().entrySet()) {
            Object key = evaluate(context, entry.getKey());
            map.put(key, evaluate(context, entry.getValue()));
        }
        context.setResult(map);
    }

    public void visitNotExpression(BgelRuntimeContext context, ASTNotExpression node) {
        Object value = evaluate(context, node.getExpression());
        if (!(value instanceof Boolean)) {
            throw new UnsupportedOperationException("'not' needs a boolean: " + node.getText());
        }
        context.setResult(!(Boolean) value);
    }

    public void visitIdentifier(BgelRuntimeContext context, ASTIdentifier node) {
        throw new UnsupportedOperationException("variables are not evaluated: " + node.getText());
    }

    public void visitAccessExpression(BgelRuntimeContext context, ASTAccessExpression node) {
        throw new UnsupportedOperationException("variables are not evaluated: " + node.getText());
    }

    public void visitBinaryExpression(BgelRuntimeContext context, ASTBinaryExpression node) {
        throw new UnsupportedOperationException("operators are not evaluated: " + node.getText());
    }

    private Object evaluate(BgelRuntimeContext context, ASTExpression node) {
        if (node == null) {
            return null;
        }
        node.visit(context, this);
        return MetaHelper.unwrap(context.getResult());
    }
}
