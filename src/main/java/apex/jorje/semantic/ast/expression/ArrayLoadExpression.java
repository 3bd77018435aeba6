/*
 * Reads one element of an Apex list by index as an AST node that checks its operand types and
 * writes JVM bytecode for the read. The constructor builds the list and index child nodes from the
 * parsed array expression, and traverse visits them in that order. validate types them and must
 * run before emit, which uses the element type set there. When the node is the read half of a
 * compound update, emit keeps an extra copy of the list and index on the stack for the store that
 * follows.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.DUP2;
import static org.objectweb.asm.Opcodes.IFNONNULL;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;

public class ArrayLoadExpression extends Expression {
    private final Loc loc;
    private final Expression expression;
    private final Expression index;

    public ArrayLoadExpression(Expr.ArrayExpr expr) {
        this.loc = expr.loc;

        this.expression = AstNodeFactory.create(expr.expr);
        this.index = AstNodeFactory.create(expr.index);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            index.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        index.validate(symbols, scope);

        // If either child failed, this node is marked invalid with no message of its own, and the
        // type checks below run only when both children are valid.
        if (scope.isInvalid(expression, index)) {
            scope.markInvalid(this);
        } else {
            if (expression.getType().getBasicType() != BasicType.LIST) {
                scope.markInvalid(this,
                        I18nSupport.getString("invalid.list.type", expression.getType()));
            } else {
                // The node's type is the list's element type; with a non-list operand no type is
                // set here.
                setType(CollectionTypeInfoUtil.getElementType(expression.getType()));
            }
            // The index must be exactly Integer, and this check runs even when the list check
            // failed, so both errors can be recorded.
            if (!index.getType().equals(ApexTypeInfo.INTEGER)) {
                scope.markInvalid(this, I18nSupport.getString("invalid.list.index.type",
                    ApexTypeInfo.INTEGER, index.getType()));
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        index.emit(emitter);
        // For a compound update such as x[i] += y, DUP2 turns [list, index] into [list, index,
        // list, index]; the read uses the top pair and the later store finds the lower pair.
        if (getOptions().isSpecialAssignment) {
            emitter.emit(Loc._SyntheticLoc(), DUP2);
        }
        // Copies the index so the null test consumes the copy and the read still has the original.
        emitter.emit(Loc._SyntheticLoc(), DUP);

        Label nonNull = new Label();
        emitter.emitJump(loc, IFNONNULL, nonNull);

        // Reached only when the index is null: the runtime list-index-null error is raised instead
        // of reading.
        emitter.emit(loc, SystemMethods.throwListIndexNull());

        emitter.emit(nonNull);
        emitter.emit(loc, ListMethods.getByteCode(ApexTypeInfo.LIST));

        // The generic list read returns an untyped element, so the element type's bytecode name is
        // passed to convert to turn it into the type set in validate.
        emitter.push(Loc._SyntheticLoc(), getType().getByteCodeName());
        emitter.emit(Loc._SyntheticLoc(), SystemMethods.convert());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
