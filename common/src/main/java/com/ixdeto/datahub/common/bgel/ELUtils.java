/*
 * Turns an expression string into a CriteriaNode tree. parseEL returns null for null, empty or
 * whitespace-only text; otherwise it compiles the text with Bgel and walks the AST with a fresh
 * context and DHCriteriaASTVisitor.
 */
package com.ixdeto.datahub.common.bgel;

import com.ixdeto.bgel.Bgel;
import com.ixdeto.bgel.ast.ASTNode;
import com.ixdeto.bgel.compile.BgelCompiledResult;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;
import com.ixdeto.datahub.common.dto.CriteriaNode;

import org.apache.commons.lang3.StringUtils;

public class ELUtils {

    /**
     * 把AST解析成 CriteriaNode
     */
    private static CriteriaNode parseCriteriaNode(ASTNode astNode){

        BgelRuntimeContext context = new BgelRuntimeContext();
        DHCriteriaASTVisitor visitor = new DHCriteriaASTVisitor();
        astNode.visit(context, visitor);
        // An expression whose top-level result is not a CriteriaNode fails at this cast.
        return (CriteriaNode) context.getResult();
    }

    public static CriteriaNode parseEL(String el){

        if(StringUtils.isBlank(el)){
            return null;
        }
        BgelCompiledResult result = Bgel.compile(el);
        ASTNode ast = result.getAstNode();
        return parseCriteriaNode(ast);
    }
}
