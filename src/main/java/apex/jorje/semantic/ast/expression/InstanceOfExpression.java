/*
 * Models an Apex instanceof test as an AST node. The constructor builds the operand node.
 * validate() checks the operand, resolves the target type into the shared `type` field and gives
 * the node a Boolean result. emit() leaves the operand value on the stack and then calls a runtime
 * type-check method. emit() reads `type`, so validate() must have run first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ApexTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfo;
import apex.jorje.semantic.symbol.type.common.UnresolvedTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class InstanceOfExpression extends Expression {

    private final Expr.InstanceOf expr;
    private final Expression expression;
    private final Loc loc;
    /**
     * Holds the target type; it stays null until validate() resolves it, and emit() reads it.
     */
    private TypeInfo type;

    public InstanceOfExpression(Expr.InstanceOf expr) {
        this.expr = expr;
        this.loc = expr.loc;
        // The operand node is built here, so traverse, validate and emit all share one child node.
        this.expression = AstNodeFactory.create(expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A false return from visit skips the operand's subtree, but visitEnd still runs for this
        // node.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // An invalid operand marks this node invalid without a message of its own, so the
        // operand's error is the only one reported.
        if (scope.isInvalid(expression)) {
            scope.markInvalid(this);
            return;
        }

        // resolve the type from the symbol table
        type = symbols.lookupTypeInfo(expr.type);
        // An unresolved type carries its own error list, and that list is attached to this node.
        if (UnresolvedTypeInfoUtil.isUnresolved(type)) {
            scope.markInvalid(this, ((UnresolvedTypeInfo) type).getErrors());
        } else if (Distance.get().getCommonType(symbols, expression.getType(), type) == null) {
            scope.markInvalid(
                    this,
                    I18nSupport.getString(
                            "incompatible.cast.types", expression.getType(), type));
            return;
        }
        // The result type is Boolean whatever the operand's type is.
        setType(ApexTypeInfo.BOOLEAN);
    }

    @Override
    public void emit(Emitter emitter) {
        // The operand is emitted first, so its value sits on the stack under any argument pushed
        // below.
        expression.emit(emitter);

        // A String operand tested against ID goes to a dedicated system method with no pushed type
        // name. Every other pair pushes the target's byte-code name as a second argument to the
        // generic instanceOf method.
        if (expression.getType().equals(ApexTypeInfo.STRING) && type.equals(ApexTypeInfo.ID)) {
            emitter.emit(loc, SystemMethods.stringInstanceOfId());
        } else {
            emitter.push(loc, type.getByteCodeName());
            emitter.emit(loc, SystemMethods.instanceOf());
        }
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
