/*
 * Stand-in for the maker's expression language library com.ixdeto.bgel, which no registry serves:
 * only the members that the data hub calls.
 */
package com.ixdeto.bgel.compile;

import com.ixdeto.bgel.ast.ASTNode;

public class BgelCompiledResult {

    private final ASTNode astNode;

    public BgelCompiledResult(ASTNode astNode) {
        this.astNode = astNode;
    }

    public ASTNode getAstNode() {
        return astNode;
    }
}
