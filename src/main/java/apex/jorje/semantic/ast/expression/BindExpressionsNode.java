/*
 * Turns a rewritten query string and its bind expressions into a node whose bytecode leaves the
 * query string and a filled string-to-object map on the operand stack. The constructor turns each
 * printer bind entry into an AST expression through the shared TO_BIND_EXPRESSION function.
 * traverse and validate walk those expressions, and emit puts each name and its evaluated value
 * into the map in list order.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.MapTypeInfo;
import apex.jorje.services.printers.PrintContext;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class BindExpressionsNode implements AstNode {

    private final Loc loc;
    private final String newQuery;
    private final List<BindExpression> bindExpressions;

    /**
     * A virtual call to putBytecode on the string-to-object map type, declared with Object types;
     * its return value is discarded after each put.
     */
    private static final AsmMethod PUT_BYTECODE =  AsmMethod
            .builder()
            .invokeVirtual()
            .setDefiningType(MapTypeInfo.STRING_TO_OBJECT)
            .setFunction("putBytecode")
            .setSignature(ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT, ApexTypeInfo.OBJECT)
            .build();

    public BindExpressionsNode(Loc loc, final String newQuery, List<PrintContext.BindExpr> bindExprs) {
        this.loc = loc;
        this.newQuery = newQuery;

        // Lists.transform is a lazy view, so copying it runs AstNodeFactory.create exactly once
        // per bind entry, here. An empty list gives a node that only builds an empty map.
        this.bindExpressions = ImmutableList.copyOf(Lists.transform(bindExprs, TO_BIND_EXPRESSION));
    }

    @Override
    public Loc getLoc() {
        return null;
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (BindExpressionsNode.BindExpression bindExpression : bindExpressions) {
                bindExpression.expression.traverse(visitor, scope);
            }
        }
        // visitEnd runs even when visit declines the children.
        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The loop does not stop at the first invalid expression, so every bind expression is
        // validated, and any one invalid child marks the whole node invalid.
        for (BindExpressionsNode.BindExpression bindExpression : bindExpressions) {
            bindExpression.expression.validate(symbols, scope);
            if (scope.isInvalid(bindExpression.expression)) {
                scope.markInvalid(this);
            }
        }
    }

    public void emit(Emitter emitter) {
        // The query string sits under the map: after construction the stack holds the query, then
        // the map, and the loop below keeps that shape.
        emitter.push(loc, newQuery);
        // NEW
        emitter.emitType(loc, Opcodes.NEW, MapTypeInfo.STRING_TO_OBJECT);
        // DUP
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(MapTypeInfo.STRING_TO_OBJECT));

        for (BindExpression bindExpression : bindExpressions) {
            // DUP
            emitter.emit(loc, Opcodes.DUP);
            emitter.push(loc, bindExpression.name);
            bindExpression.expression.emit(emitter);
            emitter.emit(loc, PUT_BYTECODE);
            // POP the value returned by put
            emitter.emit(loc, Opcodes.POP);
        }
    }

    public static class BindExpression {
        public final Expression expression;
        private final String name;


        public BindExpression(String name, Expression expression) {
            this.name = name;
            this.expression = expression;
        }
    }

    private static final Function<PrintContext.BindExpr, BindExpression> TO_BIND_EXPRESSION =
            new Function<PrintContext.BindExpr, BindExpression>() {
                @Override
                public BindExpression apply(PrintContext.BindExpr bindExpr) {
                    return new BindExpression(bindExpr.name, AstNodeFactory.create(bindExpr.expr));
                }
            };
}
