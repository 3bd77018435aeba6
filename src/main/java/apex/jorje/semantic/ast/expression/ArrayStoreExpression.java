/*
 * Writes a value into an Apex list at an index, acting as the store target of an assignment: it
 * checks that the target is a list with an Integer index and emits the set call. emit expects the
 * value to assign to be on the operand stack already, pushed by the enclosing assignment. For a
 * compound update, the list and index also lie beneath that value, left there by the matching
 * read. The static helper lets the assignment tell which stack layout applies.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.SWAP;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CollectionTypeInfo;
import apex.jorje.services.I18nSupport;

public class ArrayStoreExpression extends Expression {
    private final Loc loc;
    private final Expression expression;
    private final Expression index;

    public ArrayStoreExpression(Expr.ArrayExpr expr) {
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

        // As with the read, an invalid child makes this node invalid without a message of its own.
        if (scope.isInvalid(expression, index)) {
            scope.markInvalid(this);
        } else {
            if (expression.getType().getBasicType() != BasicType.LIST) {
                scope.markInvalid(this, I18nSupport.getString("invalid.list.type", expression.getType()));
            } else {
                // The element type becomes this node's type, which the assignment then checks the
                // value against.
                setType(((CollectionTypeInfo.ListTypeInfo) expression.getType()).getElementType());
            }
            if (!index.getType().equals(ApexTypeInfo.INTEGER)) {
                scope.markInvalid(this, I18nSupport.getString("invalid.list.index.type", ApexTypeInfo.INTEGER, index.getType()));
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Compound case: the stack is [list, index, value]; this SWAP gives [list, value, index]
        // and the SWAP below restores [list, index, value].
        if (getOptions().isSpecialAssignment) {
            emitter.emit(loc, SWAP);
        } else {
            // Plain case: starting from [value], pushing the list and swapping gives [list,
            // value], then the index gives [list, value, index].
            expression.emit(emitter);
            emitter.emit(Loc._SyntheticLoc(), SWAP);
            index.emit(emitter);
        }
        // Brings the value to the top, so both paths hand the set call [list, index, value].
        emitter.emit(Loc._SyntheticLoc(), SWAP);
        emitter.emit(loc, ListMethods.setByteCode(ApexTypeInfo.LIST));
    }

    /**
     * True for the store of a compound update, whose list and index already lie beneath the value,
     * so a copy of the value kept as a result must go below them.
     */
    static boolean reusesListAndIndex(Expression store) {
        return store instanceof ArrayStoreExpression && store.getOptions().isSpecialAssignment;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
