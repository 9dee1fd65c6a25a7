/*
 * Walks a compiled Bgel AST and builds a CriteriaNode filter tree from it instead of computing a
 * value. Every visit method leaves its output in the shared BgelRuntimeContext result slot, and
 * each caller reads that slot right after visiting a child, so one child's result has to be read
 * before the next child is visited. Identifiers and dotted access paths become field-name strings,
 * and comparisons become key/value nodes. AND/OR become nodes with children, NOT wraps a single
 * child node, and other expressions go to the base BgelEvalVisitor. transformOp supplies the
 * operator for each handled token type.
 */
package com.ixdeto.datahub.common.bgel;

import com.ixdeto.bgel.ast.ASTAccessExpression;
import com.ixdeto.bgel.ast.ASTBinaryExpression;
import com.ixdeto.bgel.ast.ASTConstant;
import com.ixdeto.bgel.ast.ASTDate;
import com.ixdeto.bgel.ast.ASTExpression;
import com.ixdeto.bgel.ast.ASTIdentifier;
import com.ixdeto.bgel.ast.ASTNotExpression;
import com.ixdeto.bgel.ast.ASTRange;
import com.ixdeto.bgel.runtime.BgelDate;
import com.ixdeto.bgel.runtime.BgelEvalVisitor;
import com.ixdeto.bgel.runtime.BgelRuntimeContext;
import com.ixdeto.bgel.utils.MetaHelper;
import com.ixdeto.datahub.common.dto.CriteriaNode;
import com.ixdeto.datahub.common.enums.CriteriaOperatorEnum;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.antlr.v4.runtime.Token;

public class DHCriteriaASTVisitor extends BgelEvalVisitor {

    /**
     * Leaves the identifier's own name as the result, so a left operand such as age reaches
     * visitBinaryExpression as the key text age.
     */
    public void visitIdentifier(BgelRuntimeContext context, ASTIdentifier node){
        context.setResult(node.getName());
    }

    /**
     * Builds a dotted field path from the visited left side, e.g. a.b gives "a.b" and a.b.c gives
     * "a.b.c"; only names and nested paths are accepted on the left.
     */
    public void visitAccessExpression(BgelRuntimeContext context, ASTAccessExpression node) {

        ASTExpression leftExpr = node.getLeft();
        // Visiting the left side with this visitor is what turns a nested path into a string
        // before it is joined here.
        leftExpr.visit(context, this);

        Object left = context.getResult();
        // Any other left result, such as a number or a comparison node, is rejected with a
        // syntax-error exception quoting the expression's source text.
        if(!(left instanceof CharSequence) && !(left instanceof ASTIdentifier)) {
            //不支持的字段描述方式
            throw new RuntimeException("[DATAHUB] 语法错误： 不支持该字段描述方式'" + node.getText() + "'!");
        }

        //获取left的字段名
        String leftName = left.toString();
        // For an ASTIdentifier result, the name comes from getName rather than from toString.
        if(left instanceof ASTIdentifier){
            leftName = ((ASTIdentifier) left).getName();
        }

        ASTConstant name = node.getAccessName();
        // Only the member's source text is appended; the member itself is never visited.
        context.setResult(leftName + "." + name.getText());
    }

    @Override
    public void visitDate(BgelRuntimeContext context, ASTDate node) {
        // The base visit must leave a BgelDate in the result, or the cast below throws
        // ClassCastException.
        super.visitDate(context, node);
        BgelDate bgelDate = (BgelDate) context.getResult();
        // The wrapper is replaced by its getDate() value, so criteria values carry that unwrapped
        // date.
        context.setResult(bgelDate.getDate());
    }

    @Override
    public void visitRange(BgelRuntimeContext context, ASTRange node) {
        super.visitRange(context, node);

    }

    /**
     * A NOT over a criteria is kept as a NOT node whose operand is its only child.
     * Any other operand goes to the base evaluator.
     */
    @Override
    public void visitNotExpression(BgelRuntimeContext context, ASTNotExpression node) {

        CriteriaNode criteriaNode = new CriteriaNode();
        ASTExpression expression = node.getExpression();
        expression.visit(context,this);
        Object ret = context.getResult();
        // Example: !(a == 1) gives a NOT node with the single child EQ(key a).
        if(ret instanceof CriteriaNode){
            criteriaNode.setOp(CriteriaOperatorEnum.NOT);
            criteriaNode.setChildren(Collections.singletonList((CriteriaNode) ret));
            context.setResult(criteriaNode);
            return ;
        }
        // The base NOT handling then runs again on the original node, starting from its operand.
        super.visitNotExpression(context, node);
    }

    @Override
    public void visitBinaryExpression(BgelRuntimeContext context, ASTBinaryExpression node) {

        Token op = node.getOperation();
        int opType = op.getType();
        // The listed token types are exactly those that transformOp maps to GT, LT, GE, LE, EQ,
        // NE, AND, OR, IN, NOT_IN, REGEX_MATCH or NOT_REGEX_MATCH; every other type goes to the
        // base class through default.
        switch(opType){
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:

            case 37:
            case 38:
            case 32:
            case 33:

                // Every listed type has a mapping in transformOp, so its exception is never
                // reached from here.
                CriteriaOperatorEnum criteriaOp = transformOp(op);

                ASTExpression leftExpr = node.getLeft();
                ASTExpression rightExpr = node.getRight();
                leftExpr.visit(context, this);
                // The left result must be taken now, because visiting the right side overwrites
                // the context result.
                Object left = context.getResult();

                rightExpr.visit(context,this);
                Object right = context.getResult();

                CriteriaNode criteriaNode = new CriteriaNode();
                criteriaNode.setOp(criteriaOp);
                // 比较类操作：左侧为字段名，右侧为值
                switch (opType){
                    case 12:
                    case 13:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 37:
                    case 38:
                    case 32:
                    case 33:
                        // For a leaf, the left text becomes the key and the right result, passed
                        // through MetaHelper.unwrap, becomes the value; for example, a.b >= 5
                        // (type 16) gives a GE node with key a.b. A null left result fails at
                        // toString.
                        criteriaNode.setKey(left.toString());
                        criteriaNode.setValue(MetaHelper.unwrap(right));
                        break;
                }

                //合并与父节点操作相同的子节点
                switch (opType){
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        // For AND/OR, a left node with the same operator has its children spliced
                        // in. With left AND(x, y) and right z, the result is AND(x, y, z) instead
                        // of AND(AND(x, y), z). A left node with a different operator, and the
                        // right operand in every case, are added whole.
                        List<CriteriaNode> nodeList = new LinkedList<CriteriaNode>();
                        if(left instanceof CriteriaNode){

                            if(((CriteriaNode) left).getOp() == criteriaOp){

                                for(CriteriaNode child : ((CriteriaNode) left).getChildren()){
                                    nodeList.add(child);
                                }
                            }else{
                                nodeList.add((CriteriaNode)left);
                            }
                        }else{
                            nodeList.add((CriteriaNode)left);
                        }
                        nodeList.add((CriteriaNode)right);
                        criteriaNode.setChildren(nodeList);
                        break;
                }

                // The new node becomes the result read by whichever expression visited this one.
                context.setResult(criteriaNode);
                break;
            default:
                super.visitBinaryExpression(context, node);
        }
    }

    /**
     * Maps a token type to its criteria operator; an unlisted type throws a RuntimeException whose
     * message quotes the token's text.
     */
    private CriteriaOperatorEnum transformOp(Token op){
        CriteriaOperatorEnum criteriaOp = null;
        switch (op.getType()){
            case 32 :
                criteriaOp = CriteriaOperatorEnum.IN;
                break;
            case 33:
                criteriaOp = CriteriaOperatorEnum.NOT_IN;
                break;
            case 18 :
                criteriaOp = CriteriaOperatorEnum.EQ;
                break;
            case 19 :
                criteriaOp = CriteriaOperatorEnum.NE;
                break;
            case 16 :
                criteriaOp = CriteriaOperatorEnum.GE;
                break;
            case 17 :
                criteriaOp = CriteriaOperatorEnum.LE;
                break;
            case 22 :
            case 24 :
                criteriaOp = CriteriaOperatorEnum.AND;
                break;
            case 23 :
            case 25 :
                criteriaOp = CriteriaOperatorEnum.OR;
                break;
            case 12 :
                criteriaOp = CriteriaOperatorEnum.GT;
                break;
            case 13 :
                criteriaOp = CriteriaOperatorEnum.LT;
                break;
            case 14 :
                criteriaOp = CriteriaOperatorEnum.NOT;
                break;
            case 37 :
                criteriaOp = CriteriaOperatorEnum.REGEX_MATCH;
                break;
            case 38 :
                criteriaOp = CriteriaOperatorEnum.NOT_REGEX_MATCH;
                break;
            default:
                throw new RuntimeException("[DATAHUB] 语法错误： 不支持操作符'" + op.getText() + "'!");
        }

        return criteriaOp;
    }
}
